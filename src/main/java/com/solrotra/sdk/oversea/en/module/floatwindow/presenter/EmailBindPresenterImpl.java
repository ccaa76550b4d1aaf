package com.solrotra.sdk.oversea.en.module.floatwindow.presenter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.solrotra.sdk.oversea.en.module.floatwindow.contract.BindAccountContract;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

/**
 * Email binding flow: request a code with email and password, bind with the code, or move a
 * binding from one email to another.
 */
public class EmailBindPresenterImpl implements BindAccountContract.Presenter {
    private Context context;
    private BindAccountContract.View2 view;


    public EmailBindPresenterImpl(Context context, BindAccountContract.View2 view) {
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
    public void bindPhone(String account, String pwd) {

        // Here "account" is an email; code 200 passes the server message to showToken.
        RastarSdkUser.getInstance().sendVerificationCodeWithVerifyEmail(context, account, pwd, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult rastarResult) {
                if (rastarResult.code == 200) {
                    view.showToken(rastarResult.msg);
                } else {
                    view.showMessage(rastarResult.msg);
                    // Error kind 1 marks a failure at the code-request step.
                    view.showError(1, rastarResult.msg);
                }
            }
        });
    }

    @Override
    public void bindPhoneWithCode(String account, String vCode, String password) {
        Bundle bundle = new Bundle();
        bundle.putString("email", account);
        bundle.putString("pwd", password);
        bundle.putString("vcode", vCode);
        // Bind type 4 matches the one used for changeBind; success is code 2007, not 200.
        RastarSdkUser.getInstance().bindAccount(context, bundle, 4, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult rastarResult) {
                if (rastarResult.code == 2007) {
                    view.hideLoading();
                } else {
                    view.showMessage(rastarResult.msg);
                    // Error kind 2 marks a failure at the binding step, kept apart from the
                    // code-request failure.
                    view.showError(2, rastarResult.msg);
                }
            }
        });
    }


    @Override
    public void bindAccount2(String account1, String account2, String vCode, String password) {
        view.showLoading();
        Bundle bundle = new Bundle();
        bundle.putString("email", account2);
        bundle.putString("pwd", password);
        bundle.putString("vcode", vCode);
        // "old_email" names the binding being replaced, while "email" carries the new address.
        bundle.putString("old_email", account1);
        RastarSdkUser.getInstance().changeBind(context, bundle, 4, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult rastarResult) {
                if (rastarResult.code == 2007) {
                    // hideLoading runs only on 2007; on failure loading stays on screen and only a
                    // message is shown.
                    view.hideLoading();
                } else {
                    view.showMessage(rastarResult.msg);
                }
            }
        });

    }
}
