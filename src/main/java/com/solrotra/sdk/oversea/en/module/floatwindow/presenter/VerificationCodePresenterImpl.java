package com.solrotra.sdk.oversea.en.module.floatwindow.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solrotra.sdk.oversea.en.module.floatwindow.contract.DataContract;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

/**
 * Sends an email verification code and checks a code the user has entered.
 */
public class VerificationCodePresenterImpl implements DataContract.Presenter {
    private Context context;
    private DataContract.View2 view;

    public VerificationCodePresenterImpl(Context context, DataContract.View2 view) {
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
    public void load(String account) {
            // The second argument is passed as null; only the account is supplied.
            RastarSdkUser.getInstance().sendVerificationCode(context,null,account, new RastarCallback() {
                @Override
                public void onResult(@NonNull RastarResult rastarResult) {
                    if (200 == rastarResult.code){
                        // Code 200 passes the server message, not data, to showData.
                        view.showData(rastarResult.msg);
                    }else {
                        view.showError(rastarResult.msg);
                    }
                }
            });
    }

    @Override
    public void loadWithParam(String code, String account) {
        view.showLoading();
        // The account comes after the code in this call, the reverse of this method's own
        // parameter order.
        RastarSdkUser.getInstance().verifyEmailVerificationCode(context,null, account, code, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult rastarResult) {
                if  (200 == rastarResult.code){
                    // On success the response data goes to showWarning, and any failure goes to
                    // showEmpty with the message.
                    view.showWarning(rastarResult.data);
                }else {
                    view.showEmpty(rastarResult.msg);
                }
            }
        });
    }
}
