package com.solrotra.sdk.oversea.en.user.presenter;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.en.user.LoginUser;
import com.solrotra.sdk.oversea.en.user.contract.AccountContract;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

/**
 * Presenter for registering an account by email: a name check, a code request and the final
 * register call.
 */
public class EmailRegisterPresenter implements AccountContract.AccountPresenter {

    private Activity activity;
    private AccountContract.AccountView view;

    public EmailRegisterPresenter(Activity activity, AccountContract.AccountView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void verifyCode(String name) {
        final String userName = name;
        RastarSdkUser.getInstance().checkUserName(activity, userName, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                // The user name and the full result are logged on every response, whether it
                // succeeded or failed.
                String logMessage = String.format("Check user name [%s]: result=%s", userName, result.toString());
                LogUtils.d(logMessage);
                if (200 == result.code) {
                    view.showSuccess();
                } else {
                    view.showMessage(result.msg);
                }
            }
        });
    }

    @Override
    public void requestCode(final String email) {
        // The email is checked with purpose "bind" before a code is requested; the code itself is
        // sent with purpose "login".
        RastarSdkUser.getInstance().verifyBindEmail(activity, email, "bind", new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                if (200 == result.code) {
                    RastarSdkUser.getInstance().sendVerificationCode(activity, email, "login", new RastarCallback() {
                        @Override
                        public void onResult(@NonNull RastarResult result) {
                            if (result.code == 200) {
                                view.showEmailError(result.msg);
                            } else {
                                view.showCodeError(result.msg);
                            }
                        }
                    });
                } else {
                    // A failed email check and a failed code send both end in showCodeError.
                    view.showCodeError(result.msg);
                }
            }
        });
    }

    @Override
    public void bindAccount(String name, String email, String pwd, String code, boolean autoLogin) {
        view.hideProgress();
        RastarSdkUser.getInstance().emailRegister(activity, name, email, pwd, code, autoLogin, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                if (2001 == result.code || 2004 == result.code) {
                    view.showProgress();

                    LoginUser.getInstance().showFloatWindowIfNeeded();

                    // Forwards the register result unchanged so listeners see the same code as a
                    // login.
                    InternalAPI.globalCallback(result.code, result.msg, result.data);
                } else {
                    view.showCodeSent(result.msg);
                }
            }
        });
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }
}
