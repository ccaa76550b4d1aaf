package com.solrotra.sdk.oversea.en.user.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

/**
 * MVP contract for the steps of a password reset and change.
 */
public interface PasswordContract {

    interface PasswordView extends BaseView<PasswordPresenter> {

        void showToast(String message);

        void showStep(int step);

        void showStepMessage(int step, String message);

        void showStatus(int status);

    }

    interface PasswordPresenter extends BasePresenter {

        void resetPassword(String url, String code);

        /**
         * Both entries are passed so the presenter can check that they match.
         */
        void changePassword(String newPassword, String againPassword);
    }

}
