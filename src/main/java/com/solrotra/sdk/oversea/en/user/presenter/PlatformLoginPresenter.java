/*
 * Starts third-party and guest logins for the login dialog and reports to it by numeric view id.
 * login dispatches on the type to one private method per provider. Each method sends a tracking
 * event, marks the dialog as starting and calls the matching RastarSdkUser method; on success it
 * shows the float window and calls InternalAPI.globalCallback. Google and Facebook go through
 * platformLogin and can also end as canceled. The guest type picks between a registering guest
 * login and a silent device login, based on the device's history. Both guest paths report failures
 * with a generic error text instead of the server message.
 */
package com.solrotra.sdk.oversea.en.user.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.solrotra.sdk.oversea.en.user.LoginUser;
import com.solrotra.sdk.oversea.en.user.contract.DialogContract;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

/**
 * Presenter for third party and guest logins; the view is keyed by the same numbers used in
 * login (1, 2, 4), plus 5 for the silent device path.
 */
public class PlatformLoginPresenter implements DialogContract.DialogPresenter {

    private Activity activity;
    private DialogContract.DialogView view;

    public PlatformLoginPresenter(Activity activity, DialogContract.DialogView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void login(int type, boolean isLogin) {
        // Only 1, 2 and 4 start a login; any other value returns without calling the view, so the
        // dialog gets no start event.
        switch (type) {
            case 1:
                loginWithGoogle(isLogin);
                break;
            case 2:
                loginWithFacebook(isLogin);
                break;
            case 4:
                deviceOrGuestLogin(isLogin);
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

    private void loginWithGoogle(final boolean isLogin) {
        // The tracking event is sent before the view is told the login started, whatever the
        // outcome.
        RastarSdkTrack.getInstance().eventTracking("gp_login", null);
        view.onLoginStart(1);
        // Facebook calls the same method with "FACEBOOK" and 3 where Google passes "GOOGLE" and 2.
        RastarSdkUser.getInstance().platformLogin(activity, "GOOGLE", "", 2, isLogin, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                // Either success code passes this test. For example, a result of
                // SDK_SWITCH_ACCOUNT_SUCCESS with isLogin true still reaches the global callback
                // as 2001.
                if (StatusCode.SDK_LOGIN_SUCCESS == result.code || StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS == result.code) {
                    view.onLoginSuccess(1);
                    LoginUser.getInstance().showFloatWindowIfNeeded();
                    // The global code comes from isLogin rather than from the server: 2001 for a
                    // login and 2004 for a switch of account.
                    InternalAPI.globalCallback(isLogin ? StatusCode.SDK_LOGIN_SUCCESS : StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS, result.msg, result.data);
                } else if (StatusCode.SDK_LOGIN_CANCEL == result.code || StatusCode.SDK_SWITCH_ACCOUNT_CANCEL == result.code) {
                    // A cancel in either mode only tells the view; nothing goes to the global
                    // callback or the float window.
                    view.onLoginCanceled(1);
                } else {
                    // Any other code is a failure and carries the server message, unlike the guest
                    // paths.
                    view.onLoginFailed(1, result.msg);
                }
            }
        });
    }

    private void loginWithFacebook(final boolean isLogin) {
        RastarSdkTrack.getInstance().eventTracking("fb_login", null);
        view.onLoginStart(2);
        RastarSdkUser.getInstance().platformLogin(activity, "FACEBOOK", "", 3, isLogin, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                if (StatusCode.SDK_LOGIN_SUCCESS == result.code || StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS == result.code) {
                    view.onLoginSuccess(2);
                    LoginUser.getInstance().showFloatWindowIfNeeded();
                    InternalAPI.globalCallback(isLogin ? StatusCode.SDK_LOGIN_SUCCESS : StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS, result.msg, result.data);
                } else if (StatusCode.SDK_LOGIN_CANCEL == result.code || StatusCode.SDK_SWITCH_ACCOUNT_CANCEL == result.code) {
                    view.onLoginCanceled(2);
                } else {
                    view.onLoginFailed(2, result.msg);
                }
            }
        });
    }

    private void deviceOrGuestLogin(final boolean isLogin) {
        // The event is tracked before the branch, so the registering and the silent path record
        // the same event.
        RastarSdkTrack.getInstance().eventTracking("vs_login", null);
        // A device that has logged in before and has no bound account logs in silently.
        if (RastarSdkUser.getInstance().isDeviceFirstLogin(activity) || RastarSdkUser.getInstance().hadBoundAccount()) {
            view.onLoginStart(4);
            // This branch shows as id 4 in the view, and its third argument is always false here.
            RastarSdkUser.getInstance().guestRegisterLogin(activity, isLogin, false, new RastarCallback() {
                @Override
                public void onResult(@NonNull RastarResult result) {
                    if (StatusCode.SDK_LOGIN_SUCCESS == result.code || StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS == result.code) {
                        view.onLoginSuccess(4);
                        LoginUser.getInstance().showFloatWindowIfNeeded();
                        InternalAPI.globalCallback(isLogin ? StatusCode.SDK_LOGIN_SUCCESS : StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS, result.msg, result.data);
                    } else {
                        // The failure text is the common error message from RastarSdkCore, so
                        // result.msg is dropped on this path.
                        view.onLoginFailed(4, RastarSdkCore.getInstance().getCommonErrorMsg(activity));
                    }
                }
            });
        } else {
            // The silent device path uses view id 5, which login never passes directly.
            view.onLoginStart(5);
            // deviceSilentLogin takes only isLogin. Its result is handled as in the guest branch
            // but reported under id 5.
            RastarSdkUser.getInstance().deviceSilentLogin(activity, isLogin, new RastarCallback() {
                @Override
                public void onResult(@NonNull RastarResult result) {
                    if (StatusCode.SDK_LOGIN_SUCCESS == result.code || StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS == result.code) {
                        view.onLoginSuccess(5);
                        LoginUser.getInstance().showFloatWindowIfNeeded();
                        InternalAPI.globalCallback(isLogin ? StatusCode.SDK_LOGIN_SUCCESS : StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS, result.msg, result.data);
                    } else {
                        view.onLoginFailed(5, RastarSdkCore.getInstance().getCommonErrorMsg(activity));
                    }
                }
            });
        }
    }

    private void loginWithBundle(final int loginType, Bundle extras, boolean isLogin) {
        view.onLoginStart(RastarSdkUser.getInstance().getLoginTypeCode(loginType));
        RastarSdkUser.getInstance().loginRastar(activity, loginType, extras, isLogin, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                if (StatusCode.SDK_LOGIN_SUCCESS == result.code || StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS == result.code) {
                    view.onLoginSuccess(RastarSdkUser.getInstance().getLoginTypeCode(loginType));
                } else {
                    view.onLoginFailed(RastarSdkUser.getInstance().getLoginTypeCode(loginType), result.msg);
                }
            }
        });
    }
}
