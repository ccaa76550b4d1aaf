/*
 * Changes the password for an account through RastarSdkUser.changePwd and reports the outcome in
 * two ways: to the ChangePwdContract.View and to the SDK-wide InternalAPI.globalCallback. Only
 * code 200 counts as success. Success also records the "forget_pwd_success" tracking event.
 * subscribe and unSubscribe are empty.
 */
package com.solrotra.sdk.oversea.en.module.floatwindow.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solrotra.sdk.oversea.en.module.floatwindow.contract.ChangePwdContract;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

public class PasswordResetPresenterImpl implements ChangePwdContract.Presenter {
    private Context context;
    private ChangePwdContract.View view;

    public PasswordResetPresenterImpl(Context context, ChangePwdContract.View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void changePassword(String account, String pwd) {
        RastarSdkUser.getInstance().changePwd(context, account, pwd, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult rastarResult) {
                // On success the global callback gets the response data, but on failure it gets
                // the message text instead.
                if (rastarResult.code == 200) {
                    // On success the code 8001 carries the response data.
                    view.onPasswordChanged();
                    InternalAPI.globalCallback(StatusCode.SDK_RESET_PASSWORD_SUCCESS, "account reset password success", rastarResult.data);
                    // The event is tracked only after the view and the global callback have been
                    // told, and it carries no parameters.
                    RastarSdkTrack.getInstance().eventTracking("forget_pwd_success", null);
                } else {
                    view.onChangeFailed(rastarResult.msg);
                    // Failure records no tracking event, only the view notice and the global
                    // callback.
                    InternalAPI.globalCallback(StatusCode.SDK_RESET_PASSWORD_FAIL, "account reset password fail", rastarResult.msg);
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
