/*
 * Plugs AppsFlyer into the SDK's core lifecycle. Application creation runs AppsFlyerManager.init,
 * a successful login hands the account to setUser, init passes the activity on for deep-link data,
 * and dispose hands off to a new RSAFTrack.
 */
package com.solrotra.sdk.oversea.appsflyer.core;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.NonNull;

import com.solrotra.sdk.oversea.appsflyer.track.RSAFTrack;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.core.RSAbsCore;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

/**
 * AppsFlyer 组件入口，将生命周期事件转交给 AppsFlyerManager
 */
public class RSAFCore extends RSAbsCore {

    @Override
    public void init(Activity activity, String deepLink, RastarCallback callback) {
        AppsFlyerManager.getInstance()
                .sendDeepLink(activity, deepLink, callback);
    }

    @Override
    public void onApplicationCreate(@NonNull Application application) {
        super.onApplicationCreate(application);
        AppsFlyerManager.getInstance().init(application);
    }

    @Override
    public void onLoginSuccess(AccountInfo accountInfo) {
        // A null account, a missing user detail or an empty uid leaves the AppsFlyer customer ID
        // unchanged.
        AppsFlyerManager.getInstance()
                .setUser(accountInfo);
    }

    @Override
    public void dispose() {
        new RSAFTrack().dispose();
    }
}
