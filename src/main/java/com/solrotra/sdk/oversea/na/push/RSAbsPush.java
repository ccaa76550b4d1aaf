/*
 * Forms the base for push components: subclasses must supply init, which takes an Activity, and
 * dispose. Every other method has an empty body here, including the user id setter, the Live Ops
 * settings and the scheduled client push events, so a subclass overrides only what it supports and
 * calls to the rest do nothing.
 */
package com.solrotra.sdk.oversea.na.push;

import android.app.Activity;
import android.content.Context;

import com.solrotra.sdk.oversea.na.api.RastarCallback;

public abstract class RSAbsPush {

    public abstract void init(Activity context);

    public abstract void dispose();

    /**
     * Empty by default, so the user id is ignored unless a subclass overrides this.
     */
    public void setUserId(String userId) {

    }

    //--------------------------------Live Ops Push------------------------start ✓ --------------------------

    /**
     * Live Ops Push
     */
    public void enableLiveOpsService(Context context, boolean isEnable) {}

    public void setLiveOpsTargetUserDate(Context context, String uid, String gid) {}

    public void setLiveOpsNotificationOption(Context context, int channelId, int notificationId) {}

    /**
     * The base body never invokes the callback, so a caller waiting on it gets no reply unless a
     * subclass overrides this.
     */
    public void requestLiveOpsPopupResources(Context context, RastarCallback callback) {}

    public void setLiveOpsNotificationIconStyle(Context context, String smallIcon, String largeIcon, int color) {}

    public void setLiveOpsNormalClientPushEvent(Context context, int count, String tag, int id, boolean isRepeat) {}

    //--------------------------------Live Ops Push------------------------end ✓ --------------------------



    //--------------------------------Normal Client Push------------------------start ✓ --------------------------

    /**
     * Normal Client Push
     */
    public void setNormalClientPushEvent(int eventId, String title, String msg, int delayTime, boolean showRunOnForeground) {}

    public void cancelNormalClientPushEvent(int eventId) {}
    //--------------------------------Normal Client Push------------------------end ✓ --------------------------


}
