package com.solrotra.sdk.oversea.appsflyer.track;

import android.content.Context;
import android.support.annotation.Nullable;

import com.solrotra.sdk.oversea.appsflyer.core.AppsFlyerManager;
import com.solrotra.sdk.oversea.na.track.RSAbsTrack;

import java.util.Map;

/**
 * AppsFlyer 事件上报组件 (APPSFLYER/TRACK)
 */
public class RSAFTrack extends RSAbsTrack {

    /**
     * payload may be null and is passed on unchanged.
     */
    @Override
    public void eventTracking(Context context, String eventName, @Nullable Map<String, Object> payload) {
        AppsFlyerManager.getInstance().trackEvent(context, eventName, payload);
    }

    /**
     * Nothing to release; AppsFlyer keeps its state in its own singleton.
     */
    @Override
    public void dispose() {
    }
}
