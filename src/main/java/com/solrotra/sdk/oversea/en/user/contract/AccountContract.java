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
         * Registers the e-mail with its code and password; account is the optional name, and
         * autoLogin the view's login flag. The view has checked the fields and the agreements.
         */
        void bindAccount(String account, String email, String password, String code, boolean autoLogin);

        void verifyCode(String email);

    }

}
