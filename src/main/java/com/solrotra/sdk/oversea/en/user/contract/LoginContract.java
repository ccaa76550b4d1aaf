package com.solrotra.sdk.oversea.en.user.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

/**
 * MVP contract for the email and password login screen.
 */
public interface LoginContract {

    interface LoginView extends BaseView<LoginPresenter> {

        void showToast(String message);

        void showProgress();

        void hideProgress();

        void showEmailError(String error);

        void showPasswordError(String error);

        void showMessage(String message);

    }

    interface LoginPresenter extends BasePresenter {

        void verifyEmail(String email);

        /**
         * registerNew is passed unchanged to the presenter; its meaning is left to the
         * implementation.
         */
        void submitLogin(String email, String password, boolean registerNew);

        void submitRegister(String email, String password, boolean registerNew);

    }

}
