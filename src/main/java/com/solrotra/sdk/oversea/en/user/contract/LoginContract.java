/*
 * MVP contract for e-mail login, either by password or by a requested code, with view callbacks
 * for start, success, failure, sending the code and toast messages.
 */
package com.solrotra.sdk.oversea.en.user.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

public interface LoginContract {

    interface LoginView extends BaseView<LoginPresenter> {

        void showToast(String message);

        void onLoginSuccess();

        void onLoginStart();

        void onLoginFailed(String message);

        void onCodeSent(String message);

        void onSendCodeFailed(String message);

    }

    interface LoginPresenter extends BasePresenter {

        void requestCode(String email);

        /**
         * isLogin is true for a login and false for a switch of account.
         */
        void loginWithPassword(String email, String password, boolean isLogin);

        /**
         * Takes the same isLogin flag as loginWithPassword.
         */
        void loginWithCode(String email, String code, boolean isLogin);

    }

}
