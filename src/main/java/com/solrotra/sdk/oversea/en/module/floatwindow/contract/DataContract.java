package com.solrotra.sdk.oversea.en.module.floatwindow.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

/**
 * MVP contract for sending a verification code to the bound email and checking it.
 */
public interface DataContract {

    interface View2 extends BaseView<Presenter> {

        /**
         * The code was sent.
         */
        void showData(String message);

        void showError(String message);

        /**
         * The code was accepted; data is the server's encoded answer.
         */
        void showWarning(String data);

        /**
         * The code was refused.
         */
        void showEmpty(String hint);

        void showLoading();

    }

    interface Presenter extends BasePresenter {

        /**
         * Sends a code for the purpose type ("forget_pwd" or "change_bind").
         */
        void load(String type);

        void loadWithParam(String type, String code);

    }

}
