/*
 * Passes the push interface through to the PushServiceManager singleton: init binds the local
 * service, the event methods add or cancel a delayed notification by id, and dispose unbinds. It
 * keeps no state of its own.
 */
package com.solrotra.sdk.oversea.firebase.push;

import android.app.Activity;

import com.solrotra.sdk.oversea.na.push.RSAbsPush;

/**
 * Firebase推送类
 */
public class RSFirebasePush extends RSAbsPush {

    @Override
    public void init(Activity context) {
        PushServiceManager.getInstance().bindService(context);
    }

    @Override
    public void setNormalClientPushEvent(int eventId, String title, String msg, int delayTime, boolean showRunOnForeground) {
        // delayTime is in seconds. The call is dropped silently if the service has not connected
        // yet, since binding completes asynchronously.
        PushServiceManager.getInstance().addEvent(eventId, title, msg, delayTime, showRunOnForeground);
    }

    @Override
    public void cancelNormalClientPushEvent(int eventId) {
        PushServiceManager.getInstance().cancelEvent(eventId);
    }

    @Override
    public void dispose() {
        PushServiceManager.getInstance().unbindService();
    }

}
