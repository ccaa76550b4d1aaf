/*
 * Connects the SDK core lifecycle to push: init binds the push service and dispose unbinds it.
 * Each call creates a new RSFirebasePush, but all binding state lives in the PushServiceManager
 * singleton.
 */
package com.solrotra.sdk.oversea.firebase.core;

import android.app.Activity;

import com.solrotra.sdk.oversea.firebase.push.RSFirebasePush;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.core.RSAbsCore;

public class RSFirebaseCore extends RSAbsCore {
    @Override
    public void init(Activity context, String appId, RastarCallback callback) {
        new RSFirebasePush().init(context);
    }

    @Override
    public void dispose() {
        new RSFirebasePush().dispose();
    }
}
