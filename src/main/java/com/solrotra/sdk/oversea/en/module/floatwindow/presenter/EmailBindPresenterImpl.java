/*
 * Drives the email binding screen: it requests verification codes, binds an email to the account
 * and moves an existing binding to a new email. Each method calls RastarSdkUser asynchronously and
 * sends the result to the BindAccountContract.View given in the constructor. requestCode counts
 * code 200 as success, and both bind paths check for StatusCode.SDK_ACCOUNT_BIND_SUCCESS.
 * subscribe and unSubscribe do nothing, so no call order is required.
 */
package com.solrotra.sdk.oversea.en.module.floatwindow.presenter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.solrotra.sdk.oversea.en.module.floatwindow.contract.BindAccountContract;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

public class EmailBindPresenterImpl implements BindAccountContract.Presenter {
    private Context context;
    private BindAccountContract.View view;


    public EmailBindPresenterImpl(Context context, BindAccountContract.View view) {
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
    public void requestCode(String email, String type) {

        // Code 200 passes the server message to onCodeSent.
        RastarSdkUser.getInstance().sendVerificationCodeWithVerifyEmail(context, email, type, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult rastarResult) {
                // On failure the view gets the message twice: once as a plain message and once
                // with error kind 1, which marks a failed code request.
                if (rastarResult.code == 200) {
                    view.onCodeSent(rastarResult.msg);
                } else {
                    view.showMessage(rastarResult.msg);
                    view.showError(1, rastarResult.msg);
                }
            }
        });
    }

    @Override
    public void bindEmail(String email, String vCode, String password) {
        // The bundle keys "email", "pwd" and "vcode" are shared with changeBindEmail, and both
        // calls pass binding type 4.
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        bundle.putString("pwd", password);
        bundle.putString("vcode", vCode);
        RastarSdkUser.getInstance().bindAccount(context, bundle, 4, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult rastarResult) {
                if (rastarResult.code == StatusCode.SDK_ACCOUNT_BIND_SUCCESS) {
                    view.onBindSuccess();
                } else {
                    view.showMessage(rastarResult.msg);
                    // Error kind 2 marks a failed bind, which the view can tell apart from kind 1
                    // for a failed code request.
                    view.showError(2, rastarResult.msg);
                }
            }
        });
    }


    @Override
    public void changeBindEmail(String oldEmail, String newEmail, String vCode, String password) {
        // Of the three operations, only this one shows a loading state before the call.
        view.showLoading();
        Bundle bundle = new Bundle();
        bundle.putString("email", newEmail);
        bundle.putString("pwd", password);
        bundle.putString("vcode", vCode);
        // The previous address goes under "old_email", while "email" carries the new one.
        bundle.putString("old_email", oldEmail);
        RastarSdkUser.getInstance().changeBind(context, bundle, 4, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult rastarResult) {
                if (rastarResult.code == StatusCode.SDK_ACCOUNT_BIND_SUCCESS) {
                    // onBindSuccess runs only on 2007; on failure loading stays on screen and only a
                    // message is shown.
                    view.onBindSuccess();
                } else {
                    view.showMessage(rastarResult.msg);
                }
            }
        });

    }
}
