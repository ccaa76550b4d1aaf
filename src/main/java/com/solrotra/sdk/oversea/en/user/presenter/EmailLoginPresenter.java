/*
 * Handles email login for a login view, with a password or with a one-time code, and requests that
 * code. Each login method packs the email and a password or code into a Bundle, tells the view the
 * login started, and passes the bundle to RastarSdkUser.loginRastar with the same fixed login
 * type. The asynchronous result goes back to the view. On success it is also forwarded to the
 * float window and to InternalAPI.globalCallback. requestCode chains two server calls, checking
 * the email before a code is sent.
 */
package com.solrotra.sdk.oversea.en.user.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.en.user.LoginUser;
import com.solrotra.sdk.oversea.en.user.contract.LoginContract;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

public class EmailLoginPresenter implements LoginContract.LoginPresenter {

    /**
     * Both fields are read inside the callbacks, at whatever time the SDK delivers a result, not
     * only when the request is made.
     */
    private Activity activity;
    private LoginContract.LoginView view;

    public EmailLoginPresenter(Activity activity, LoginContract.LoginView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void loginWithPassword(String email, String pwd, final boolean isLogin) {
        // The bundle carries the keys "email" and "pwd"; loginWithCode sends "code" in place of
        // "pwd", and that key is the only difference between the two requests.
        final Bundle bundle = new Bundle();
        bundle.putString("email", email);
        bundle.putString("pwd", pwd);

        // The view hears of the start before the request goes out. Each outcome of the callback
        // then ends in exactly one onLoginSuccess or onLoginFailed.
        view.onLoginStart();
        RastarSdkUser.getInstance().loginRastar(activity, 4, bundle, isLogin, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                // Either the login or the switch-account success code counts as success, whichever
                // mode isLogin asked for.
                if (StatusCode.SDK_LOGIN_SUCCESS == result.code || StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS == result.code) {
                    // The order is fixed: the view is told first, then the float window is
                    // offered, and only then does the global callback get the result.
                    view.onLoginSuccess();

                    LoginUser.getInstance().showFloatWindowIfNeeded();

                    // The server's own code, message and data are forwarded unchanged, so a switch
                    // of account reports the switch code.
                    InternalAPI.globalCallback(result.code, result.msg, result.data);

                    if (isLogin) {
                    }
                    LogUtils.d("Switch account with email pwd success.");
                } else {
                    String errorMsg = "Switch account with email pwd failed: ";
                    // With isLogin the log line omits the server message, but the view still
                    // receives result.msg below.
                    if (isLogin) {
                        errorMsg += "";
                    } else {
                        errorMsg += result.msg;
                    }
                    LogUtils.d(errorMsg);
                    view.onLoginFailed(result.msg);
                }
            }
        });
    }

    @Override
    public void loginWithCode(String email, String code, final boolean isLogin) {
        final Bundle bundle = new Bundle();
        bundle.putString("email", email);
        bundle.putString("code", code);

        view.onLoginStart();
        RastarSdkUser.getInstance().loginRastar(activity, 4, bundle, isLogin, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                if (StatusCode.SDK_LOGIN_SUCCESS == result.code || StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS == result.code) {
                    view.onLoginSuccess();
                    LoginUser.getInstance().showFloatWindowIfNeeded();

                    // As in loginWithPassword, result.code is passed on as received rather than
                    // chosen from isLogin.
                    InternalAPI.globalCallback(result.code, result.msg, result.data);
                    if (isLogin) {
                    }
                    LogUtils.d("Switch account with email code success.");
                } else {
                    String errorMsg = "Switch account with email code failed: ";
                    if (isLogin) {
                        errorMsg += "";
                    } else {
                        errorMsg += result.msg;
                    }
                    LogUtils.d(errorMsg);
                    view.onLoginFailed(result.msg);
                }
            }
        });
    }

    @Override
    public void requestCode(final String email) {
        // The email is checked first, with the "forget_pwd" scene. Only a 200 from that check
        // leads to sendVerificationCode, so a failed check never sends a code.
        RastarSdkUser.getInstance().verifyBindEmail(activity, email, "forget_pwd", new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                if (result.code == 200) {
                    // The second request uses the "login" scene, and its own result decides
                    // between onCodeSent and onSendCodeFailed.
                    RastarSdkUser.getInstance().sendVerificationCode(activity, email, "login", new RastarCallback() {
                        @Override
                        public void onResult(@NonNull RastarResult result) {
                            if (result.code == 200) {
                                view.onCodeSent(result.msg);
                            } else {
                                view.onSendCodeFailed(result.msg);
                            }
                        }
                    });
                } else {
                    // A failed check reports the check's message, in the same view event a failed
                    // send would use.
                    view.onSendCodeFailed(result.msg);
                }
            }
        });
    }

    /**
     * Nothing is registered, so subscribe and unSubscribe have no work to do.
     */
    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }
}
