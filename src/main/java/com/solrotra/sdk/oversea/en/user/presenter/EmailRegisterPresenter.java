/*
 * Backs the account registration view: a user name check, a two-step code request and the final
 * email registration. Each calls RastarSdkUser and turns the asynchronous result into view events.
 * The name check and the code requests treat only code 200 as success. Registration is judged by
 * the login and switch-account success codes and, on success, follows the same steps as an email
 * login. register takes the code as an argument and does not check here whether checkUserName or
 * requestCode ran first.
 */
package com.solrotra.sdk.oversea.en.user.presenter;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.en.user.LoginUser;
import com.solrotra.sdk.oversea.en.user.contract.AccountContract;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

public class EmailRegisterPresenter implements AccountContract.AccountPresenter {

    private Activity activity;
    private AccountContract.AccountView view;

    public EmailRegisterPresenter(Activity activity, AccountContract.AccountView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void checkUserName(final String name) {
        RastarSdkUser.getInstance().checkUserName(activity, name, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                // The name and the whole result are logged before the branch, so rejected names
                // appear in the log as well.
                LogUtils.d(String.format("Check user name [%s]: result=%s", name, result.toString()));
                // Only 200 accepts the name; any other code rejects it with the server message.
                if (200 == result.code) {
                    view.onUserNameAccepted();
                } else {
                    view.onUserNameRejected(result.msg);
                }
            }
        });
    }

    @Override
    public void requestCode(final String email) {
        // The email is checked with the "bind" scene, where the login presenter uses "forget_pwd".
        // The code itself is then sent with the "login" scene.
        RastarSdkUser.getInstance().verifyBindEmail(activity, email, "bind", new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                if (200 == result.code) {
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
                    // A failed email check and a failed code send both end in onSendCodeFailed.
                    view.onSendCodeFailed(result.msg);
                }
            }
        });
    }

    @Override
    public void register(String name, String email, String pwd, String code, boolean isLogin) {
        // onRegisterStart comes before the request, and each outcome ends in either
        // onRegisterSuccess or onRegisterFailed.
        view.onRegisterStart();
        RastarSdkUser.getInstance().emailRegister(activity, name, email, pwd, code, isLogin, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                // On success it shows the float window if needed and forwards the server's code,
                // message and data unchanged to the global callback. Unlike the email login, no
                // log line is written.
                if (StatusCode.SDK_LOGIN_SUCCESS == result.code || StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS == result.code) {
                    view.onRegisterSuccess();

                    LoginUser.getInstance().showFloatWindowIfNeeded();

                    InternalAPI.globalCallback(result.code, result.msg, result.data);
                } else {
                    view.onRegisterFailed(result.msg);
                }
            }
        });
    }

    /**
     * No listeners are registered, so both lifecycle methods are empty.
     */
    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }
}
