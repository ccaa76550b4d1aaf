/*
 * Submits a new password for the forgotten-password flow or the change-password flow. Progress
 * goes to the password view under the matching SetPasswordFragment type. Each method marks the
 * view as submitting, calls one RastarSdkUser method, and treats only code 200 as success. On
 * success both flows raise the same reset-password global callback with a fixed message and record
 * the same tracking event, so listeners outside the view cannot tell a change from a reset.
 */
package com.solrotra.sdk.oversea.en.user.presenter;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.solrotra.sdk.oversea.en.user.accountlogin.SetPasswordFragment;
import com.solrotra.sdk.oversea.en.user.contract.PasswordContract;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

/**
 * Presenter for setting a new password; TYPE_FORGET is the reset flow and TYPE_CHANGE the change
 * flow, and both report the same success.
 */
public class ResetPwdPresenter implements PasswordContract.PasswordPresenter {

    private Activity activity;
    private PasswordContract.PasswordView view;

    public ResetPwdPresenter(Activity activity, PasswordContract.PasswordView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void resetPassword(String email, String newPassword) {
        view.onSubmitStart(SetPasswordFragment.TYPE_FORGET);
        // resetPwd receives only the email and the new password. Every view event carries the type
        // constant back, so a single view can tell which flow an event belongs to.
        RastarSdkUser.getInstance().resetPwd(activity, email, newPassword, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                if (result.code == 200) {
                    view.onSubmitSuccess(SetPasswordFragment.TYPE_FORGET);
                    // The global callback gets the server's data but a fixed message, not
                    // result.msg.
                    InternalAPI.globalCallback(StatusCode.SDK_RESET_PASSWORD_SUCCESS, "account reset password success", result.data);
                    RastarSdkTrack.getInstance().eventTracking("forget_pwd_success", null);
                } else {
                    // A failure reaches only the view, with the server message; no global callback
                    // or tracking event is sent.
                    view.onSubmitFailed(SetPasswordFragment.TYPE_FORGET, result.msg);
                }
            }
        });
    }

    @Override
    public void changePassword(String email, String newPassword) {
        view.onSubmitStart(SetPasswordFragment.TYPE_CHANGE);
        // changePwd takes the same email and new password; only the SDK method and the type
        // constant differ from resetPassword.
        RastarSdkUser.getInstance().changePwd(activity, email, newPassword, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                if (result.code == 200) {
                    view.onSubmitSuccess(SetPasswordFragment.TYPE_CHANGE);
                    InternalAPI.globalCallback(StatusCode.SDK_RESET_PASSWORD_SUCCESS, "account reset password success", result.data);
                    RastarSdkTrack.getInstance().eventTracking("forget_pwd_success", null);
                } else {
                    view.onSubmitFailed(SetPasswordFragment.TYPE_CHANGE, result.msg);
                }
            }
        });
    }

    /**
     * Nothing is registered, so subscribe and unSubscribe do nothing.
     */
    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }
}
