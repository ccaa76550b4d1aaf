/*
 * MVP contract for resetting or changing a password by e-mail. The view receives start, failure
 * and success callbacks tagged with an int type, plus toast messages.
 */
package com.solrotra.sdk.oversea.en.user.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

public interface PasswordContract {

    interface PasswordView extends BaseView<PasswordPresenter> {

        void showToast(String message);

        void onSubmitStart(int type);

        void onSubmitFailed(int type, String message);

        void onSubmitSuccess(int type);

    }

    interface PasswordPresenter extends BasePresenter {

        void resetPassword(String email, String newPassword);

        void changePassword(String email, String newPassword);
    }

}
