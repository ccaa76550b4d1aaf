package com.solrotra.sdk.oversea.en.module.floatwindow.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

/**
 * MVP contract for binding an email to the account, or moving the binding to another email.
 */
public interface BindAccountContract {

    /**
     * Callbacks for the two steps. A code is requested first, then the email is bound with it.
     */
    interface View extends BaseView<Presenter> {

        void showMessage(String message);

        void showLoading();

        void onCodeSent(String message);

        /**
         * Called when the binding succeeded.
         */
        void onBindSuccess();

        /**
         * errorCode 1: the code request failed; 2: the binding failed.
         */
        void showError(int errorCode, String errorMsg);

    }

    interface Presenter extends BasePresenter {

        /**
         * Checks the email and sends it a code; type is "bind" or "change_bind".
         */
        void requestCode(String email, String type);

        void bindEmail(String email, String code, String password);

        /**
         * Moves the binding from oldEmail to newEmail. It needs the code and the password as well.
         */
        void changeBindEmail(String oldEmail, String newEmail, String code, String password);

    }

}
