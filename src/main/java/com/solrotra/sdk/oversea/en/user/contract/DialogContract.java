package com.solrotra.sdk.oversea.en.user.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

/**
 * MVP contract for the platform and guest logins of the login dialog.
 */
public interface DialogContract {

    interface DialogView extends BaseView<DialogPresenter> {

        void onLoginSuccess(int type);

        void onLoginFailed(int type, String message);

        void onLoginStart(int type);

        void onLoginCanceled(int type);

    }

    interface DialogPresenter extends BasePresenter {

        void login(int type, boolean isLogin);

    }

}
