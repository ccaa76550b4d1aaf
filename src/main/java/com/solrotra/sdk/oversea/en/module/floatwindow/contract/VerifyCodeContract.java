package com.solrotra.sdk.oversea.en.module.floatwindow.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

/**
 * MVP contract for sending a verification code to the bound email and checking it.
 */
public interface VerifyCodeContract {

    /**
     * Sending and checking fail through separate callbacks, so the view knows which step to retry.
     */
    interface View extends BaseView<Presenter> {

        /**
         * The code was sent.
         */
        void onCodeSent(String message);

        void onSendCodeFailed(String message);

        /**
         * The code was accepted; data is the server's encoded answer.
         */
        void onCodeAccepted(String data);

        /**
         * The code was refused.
         */
        void onCodeRejected(String message);

        void showLoading();

    }

    interface Presenter extends BasePresenter {

        /**
         * Sends a code for the purpose type ("forget_pwd" or "change_bind").
         */
        void sendCode(String type);

        /**
         * type takes the same values as sendCode.
         */
        void verifyCode(String type, String code);

    }

}
