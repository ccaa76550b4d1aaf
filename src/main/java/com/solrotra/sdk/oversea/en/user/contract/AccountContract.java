package com.solrotra.sdk.oversea.en.user.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

/**
 * MVP contract for binding an email account using a code sent by email.
 */
public interface AccountContract {

    interface AccountView extends BaseView<AccountPresenter> {

        void showProgress();

        void showError(String error);

        void hideProgress();

        void showCodeSent(String email);

        void showSuccess();

        void showEmailError(String error);

        void showCodeError(String error);

        void showMessage(String message);

    }

    interface AccountPresenter extends BasePresenter {

        void requestCode(String email);

        /**
         * Gets both passwords and the agreement checkbox state, so the presenter checks them.
         */
        void bindAccount(String email, String code, String password, String confirmPassword, boolean agreeChecked);

        void verifyCode(String email);

    }

}
