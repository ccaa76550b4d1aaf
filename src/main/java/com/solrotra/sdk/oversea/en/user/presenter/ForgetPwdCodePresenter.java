/*
 * Runs the first two steps of password recovery: sending a code to an email, then checking the
 * code the user types. Each is reported to the view as a numbered step. Every step opens with
 * onStepStart and ends with either onStepSuccess or onStepFailed, both carrying the same step
 * constant. A successful verification hands the email back as the step's value rather than a
 * server message.
 */
package com.solrotra.sdk.oversea.en.user.presenter;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.solrotra.sdk.oversea.en.user.contract.ForgetPwdContract;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

import static com.solrotra.sdk.oversea.en.user.contract.ForgetPwdContract.ForgetPwdView.STEP_SEND_CODE;
import static com.solrotra.sdk.oversea.en.user.contract.ForgetPwdContract.ForgetPwdView.STEP_VERIFY_CODE;

public class ForgetPwdCodePresenter implements ForgetPwdContract.ForgetPwdPresenter {

    private Activity activity;
    private ForgetPwdContract.ForgetPwdView view;

    public ForgetPwdCodePresenter(Activity activity, ForgetPwdContract.ForgetPwdView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void requestCode(final String email) {
        view.onStepStart(STEP_SEND_CODE);
        // A single call is used here, where the login and register presenters chain
        // verifyBindEmail and sendVerificationCode.
        RastarSdkUser.getInstance().sendVerificationCodeWithVerifyEmail(activity, email, "forget_pwd", new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                if (result.code == 200) {
                    view.onStepSuccess(STEP_SEND_CODE, result.msg);
                } else {
                    // On failure the step gets a generic error text from RastarSdkCore, and the
                    // server message is shown separately through showText.
                    view.onStepFailed(STEP_SEND_CODE, RastarSdkCore.getInstance().getCommonErrorMsg(activity));
                    view.showText(result.msg);
                }
            }
        });
    }

    @Override
    public void verifyCode(final String email, String code) {
        view.onStepStart(STEP_VERIFY_CODE);
        RastarSdkUser.getInstance().verifyEmailVerificationCode(activity, email, code, "forget_pwd", new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                if (result.code == 200) {
                    // The email passed in, not the server message, is the success value of this
                    // step.
                    view.onStepSuccess(STEP_VERIFY_CODE, email);
                } else {
                    // Unlike requestCode, a failed verification puts the server message straight
                    // into onStepFailed.
                    view.onStepFailed(STEP_VERIFY_CODE, result.msg);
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
