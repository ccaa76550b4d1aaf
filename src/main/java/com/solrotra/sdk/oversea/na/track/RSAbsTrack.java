package com.solrotra.sdk.oversea.na.track;

import android.content.Context;
import android.support.annotation.Nullable;

import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;

import java.util.Map;

/**
 * Base for trackers; only eventTracking and dispose must be implemented, the role reports are
 * no-ops unless a subclass overrides them.
 */
public abstract class RSAbsTrack {

    /**
     * Implementations must accept a null payload, as the annotation allows.
     */
    public abstract void eventTracking(Context context, String eventName, @Nullable Map<String, Object> payload);

    public abstract void dispose();

    /**
     * These defaults do nothing, so a tracker that does not override them reports no role events.
     */
    public void roleCreate(RoleInfo roleInfo) {}

    public void roleEnterGame(RoleInfo roleInfo) {}

    public void roleUpgrade(RoleInfo roleInfo) {}
}
