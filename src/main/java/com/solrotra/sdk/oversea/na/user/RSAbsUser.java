package com.solrotra.sdk.oversea.na.user;

import android.app.Activity;

import com.solrotra.sdk.oversea.na.api.RastarCallback;

/**
 * Base for user components (the SDK's own LoginUser and the channel USER components loaded by
 * ComponentLoader); login and dispose must be implemented, logout and switchAccount are no-ops
 * unless a subclass overrides them.
 */
public abstract class RSAbsUser {

    public abstract void login(Activity activity, String param, RastarCallback callback);

    /**
     * The default never calls back; a subclass that supports logout must invoke the callback
     * itself.
     */
    public void logout(RastarCallback callback) {

    }

    /**
     * The default never calls back; a subclass that supports switching must invoke the callback
     * itself.
     */
    public void switchAccount(Activity activity, String param, RastarCallback callback) {

    }

    public abstract void dispose();

}
