package com.solrotra.sdk.oversea.en.module.floatwindow.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

/**
 * MVP contract for changing the password from the float window.
 */
public interface ChangePwdContract {

    /**
     * showError takes an id, not text, unlike the other failure callbacks.
     */
    interface View extends BaseView<Presenter> {

        void showMessage(String message);

        void showError(int errorId);

        /**
         * Called when the password was changed.
         */
        void onPasswordChanged();

        void onChangeFailed(String message);

    }

    interface Presenter extends BasePresenter {

        /**
         * Takes only the account and one password string.
         */
        void changePassword(String account, String pwd);

    }

}
