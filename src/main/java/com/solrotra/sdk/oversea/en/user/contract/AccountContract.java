package com.solrotra.sdk.oversea.en.user.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

/**
 * MVP contract for binding an email account using a code sent by email.
 */
public interface AccountContract {

    interface AccountView extends BaseView<AccountPresenter> {

        void onRegisterSuccess();

        void showError(String error);

        void onRegisterStart();

        void onRegisterFailed(String message);

        void onUserNameAccepted();

        void onCodeSent(String message);

        void onSendCodeFailed(String message);

        void onUserNameRejected(String message);

    }

    interface AccountPresenter extends BasePresenter {

        void requestCode(String email);

        /**
         * Registers the e-mail with its code and password; account is the optional name, and
         * isLogin the view's login flag. The view has checked the fields and the agreements.
         */
        void register(String account, String email, String password, String code, boolean isLogin);

        void checkUserName(String account);

    }

}
