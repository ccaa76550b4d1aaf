package com.solrotra.sdk.oversea.en.user.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.solrotra.sdk.oversea.en.user.LoginUser;
import com.solrotra.sdk.oversea.en.user.contract.DialogContract;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

/**
 * Presenter for third party and guest logins; the view is keyed by the same numbers used in
 * updateLoginType (1, 2, 4), plus 5 for the silent device path.
 */
public class PlatformLoginPresenter implements DialogContract.DialogPresenter {

    private Activity activity;
    private DialogContract.DialogView view;

    public PlatformLoginPresenter(Activity activity, DialogContract.DialogView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void updateLoginType(int type, boolean autoLogin) {
        // Any type other than 1, 2 or 4 is ignored without a callback or a view change.
        switch (type) {
            case 1:
                loginWithGoogle(autoLogin);
                break;
            case 2:
                loginWithFacebook(autoLogin);
                break;
            case 4:
                deviceOrGuestLogin(autoLogin);
                break;
            default:
                break;
        }
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    private void loginWithGoogle(final boolean autoLogin) {
        // The tracking event fires before the login, so it also counts attempts that fail.
        RastarSdkTrack.getInstance().eventTracking("gp_login", null);
        view.showIcon(1);
        // "GOOGLE" is sent with login type 2; the empty string argument is passed through as it
        // is.
        RastarSdkUser.getInstance().platformLogin(activity, "GOOGLE", "", 2, autoLogin, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                if (2001 == result.code || 2004 == result.code) {
                    view.showType(1);
                    LoginUser.getInstance().showFloatWindowIfNeeded();
                    // The global code comes from autoLogin rather than from the server: 2001 for
                    // auto login and 2004 otherwise.
                    InternalAPI.globalCallback(autoLogin ? 2001 : 2004, result.msg, result.data);
                } else if (2003 == result.code || 2006 == result.code) {
                    view.showButton(1);
                } else {
                    view.showTitle(1, result.msg);
                }
            }
        });
    }

    private void loginWithFacebook(final boolean autoLogin) {
        RastarSdkTrack.getInstance().eventTracking("fb_login", null);
        view.showIcon(2);
        // Same flow as Google, with "FACEBOOK" and login type 3.
        RastarSdkUser.getInstance().platformLogin(activity, "FACEBOOK", "", 3, autoLogin, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                if (2001 == result.code || 2004 == result.code) {
                    view.showType(2);
                    LoginUser.getInstance().showFloatWindowIfNeeded();
                    InternalAPI.globalCallback(autoLogin ? 2001 : 2004, result.msg, result.data);
                } else if (2003 == result.code || 2006 == result.code) {
                    view.showButton(2);
                } else {
                    view.showTitle(2, result.msg);
                }
            }
        });
    }

    private void deviceOrGuestLogin(final boolean autoLogin) {
        RastarSdkTrack.getInstance().eventTracking("vs_login", null);
        // A device that has logged in before and has no bound account logs in silently.
        if (RastarSdkUser.getInstance().isDeviceFirstLogin(activity) || RastarSdkUser.getInstance().hadBoundAccount()) {
            // A first login on this device, or a device with a bound account, goes through the
            // guest register path under view id 4.
            view.showIcon(4);
            RastarSdkUser.getInstance().guestRegisterLogin(activity, autoLogin, false, new RastarCallback() {
                @Override
                public void onResult(@NonNull RastarResult result) {
                    if (2001 == result.code || 2004 == result.code) {
                        view.showType(4);
                        LoginUser.getInstance().showFloatWindowIfNeeded();
                        InternalAPI.globalCallback(autoLogin ? 2001 : 2004, result.msg, result.data);
                    } else {
                        // Failures show the common error message rather than the server message.
                        view.showTitle(4, RastarSdkCore.getInstance().getCommonErrorMsg(activity));
                    }
                }
            });
        } else {
            // The silent device path uses view id 5, which updateLoginType never passes directly.
            view.showIcon(5);
            RastarSdkUser.getInstance().deviceSilentLogin(activity, autoLogin, new RastarCallback() {
                @Override
                public void onResult(@NonNull RastarResult result) {
                    if (2001 == result.code || 2004 == result.code) {
                        view.showType(5);
                        LoginUser.getInstance().showFloatWindowIfNeeded();
                        InternalAPI.globalCallback(autoLogin ? 2001 : 2004, result.msg, result.data);
                    } else {
                        view.showTitle(5, RastarSdkCore.getInstance().getCommonErrorMsg(activity));
                    }
                }
            });
        }
    }

    /**
     * Maps the SDK login type to the view code with getLoginTypeCode; unlike the other flows it
     * makes no global callback and shows no float window.
     */
    private void loginWithBundle(final int loginType, Bundle extras, boolean autoLogin) {
        view.showIcon(RastarSdkUser.getInstance().getLoginTypeCode(loginType));
        RastarSdkUser.getInstance().loginRastar(activity, loginType, extras, autoLogin, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                if (2001 == result.code || 2004 == result.code) {
                    view.showType(RastarSdkUser.getInstance().getLoginTypeCode(loginType));
                } else {
                    view.showTitle(RastarSdkUser.getInstance().getLoginTypeCode(loginType), result.msg);
                }
            }
        });
    }
}
