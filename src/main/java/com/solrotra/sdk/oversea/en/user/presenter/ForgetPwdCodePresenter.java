package com.solrotra.sdk.oversea.en.user.presenter;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.solrotra.sdk.oversea.en.user.contract.ErrorContract;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

/**
 * Presenter for the forgotten password code steps; step 1 sends a code and step 2 checks it, and
 * the numbers passed to the view select the step.
 */
public class ForgetPwdCodePresenter implements ErrorContract.ErrorPresenter {

    private Activity activity;
    private ErrorContract.ErrorView view;

    public ForgetPwdCodePresenter(Activity activity, ErrorContract.ErrorView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void reportError(final String email) {
        view.showErrorCode(1);
        // A single call both checks the email and sends the code, with purpose "forget_pwd".
        RastarSdkUser.getInstance().sendVerificationCodeWithVerifyEmail(activity, email, "forget_pwd", new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                if (result.code == 200) {
                    view.showErrorMessage(1, result.msg);
                } else {
                    // On failure the view gets the common error message plus the server text
                    // through showText.
                    view.showErrorWithCode(1, RastarSdkCore.getInstance().getCommonErrorMsg(activity));
                    view.showText(result.msg);
                }
            }
        });
    }

    @Override
    public void reportErrorWithCode(final String email, String code) {
        view.showErrorCode(2);
        RastarSdkUser.getInstance().verifyEmailVerificationCode(activity, email, code, "forget_pwd", new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                if (result.code == 200) {
                    // On success the email, not the server message, is handed on for the next
                    // step.
                    view.showErrorMessage(2, email);
                } else {
                    view.showErrorWithCode(2, result.msg);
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
