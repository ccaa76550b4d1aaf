/*
 * Each bind method passes a platform name and a numeric binding type to
 * RastarSdkUser.bindPlatformAccount. It compares the returned code with
 * StatusCode.SDK_ACCOUNT_BIND_SUCCESS, then reports either the binding type or the failure message
 * to the FloatWindowContract.View. The two methods differ only in the name and the number they
 * pass.
 */
package com.solrotra.sdk.oversea.en.module.floatwindow.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.solrotra.sdk.oversea.en.module.floatwindow.contract.FloatWindowContract;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

/**
 * Starts platform account binding from the floating window, with Google or with Facebook.
 */
public class SocialBindPresenterImpl implements FloatWindowContract.Presenter {
    /**
     * This is the activity passed into bindPlatformAccount by both bind methods.
     */
    private Activity activity;
    private FloatWindowContract.View view;
    private Handler handler;

    public SocialBindPresenterImpl(Activity activity, FloatWindowContract.View view) {
        this.activity = activity;
        this.view = view;
        // Looper.myLooper() returns the calling thread's looper, so this presenter must be
        // constructed on a thread that has one, such as the main thread.
        this.handler = new Handler(Looper.myLooper());
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
    }

    @Override
    public void bindGoogle() {
        // Type 2 goes with "GOOGLE"; on success code 2007 the view gets that same type.
        RastarSdkUser.getInstance().bindPlatformAccount(this.activity, "GOOGLE", 2, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult rastarResult) {
                if (StatusCode.SDK_ACCOUNT_BIND_SUCCESS == rastarResult.code) {
                    view.onBindSuccess(2);
                } else {
                    // Any code other than bind success lands here, and only the message is passed
                    // on, with no binding type.
                    view.onBindFailed(rastarResult.msg);
                }
            }
        });
    }

    @Override
    public void bindFacebook() {
        // Type 3 goes with "FACEBOOK"; the type reported on success uses the same number.
        RastarSdkUser.getInstance().bindPlatformAccount(this.activity, "FACEBOOK", 3, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult rastarResult) {
                if (StatusCode.SDK_ACCOUNT_BIND_SUCCESS == rastarResult.code) {
                    view.onBindSuccess(3);
                } else {
                    // This branch behaves as it does for Google: the view gets only the message on
                    // any other code.
                    view.onBindFailed(rastarResult.msg);
                }
            }
        });
    }
}
