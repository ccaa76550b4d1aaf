package com.solrotra.sdk.oversea.en.module.floatwindow.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solrotra.sdk.oversea.en.module.floatwindow.contract.VerifyCodeContract;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

/**
 * Sends an email verification code and checks a code the user has entered.
 */
public class VerificationCodePresenterImpl implements VerifyCodeContract.Presenter {
    private Context context;
    private VerifyCodeContract.View view;

    public VerificationCodePresenterImpl(Context context, VerifyCodeContract.View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void sendCode(String type) {
            // The email argument is passed as null; only the type is supplied.
            RastarSdkUser.getInstance().sendVerificationCode(context,null,type, new RastarCallback() {
                @Override
                public void onResult(@NonNull RastarResult rastarResult) {
                    if (200 == rastarResult.code){
                        // Code 200 passes the server message, not data, to onCodeSent.
                        view.onCodeSent(rastarResult.msg);
                    }else {
                        view.onSendCodeFailed(rastarResult.msg);
                    }
                }
            });
    }

    @Override
    public void verifyCode(String type, String code) {
        view.showLoading();
        // The email argument is passed as null; the code goes before the type in this call.
        RastarSdkUser.getInstance().verifyEmailVerificationCode(context,null, code, type, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult rastarResult) {
                if  (200 == rastarResult.code){
                    // On success the response data goes to onCodeAccepted, and any failure goes to
                    // onCodeRejected with the message.
                    view.onCodeAccepted(rastarResult.data);
                }else {
                    view.onCodeRejected(rastarResult.msg);
                }
            }
        });
    }
}
