package com.solrotra.sdk.oversea.en.module.floatwindow.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

/**
 * MVP contract for the float-window account manager: binding a Google or Facebook account.
 */
public interface FloatWindowContract {

    interface View extends BaseView<Presenter> {

        /**
         * The message is shown as given. No account type comes with a failure.
         */
        void onBindFailed(String message);

        /**
         * 2 = Google, 3 = Facebook: the platform that was bound.
         */
        void onBindSuccess(int accountType);

        void showIcon(int iconId);

        /**
         * accountType uses the same values as onBindSuccess: 2 for Google, 3 for Facebook.
         */
        void onBindCanceled(int accountType);

    }

    interface Presenter extends BasePresenter {

        /**
         * Binds a Google account.
         */
        void bindGoogle();

        /**
         * Binds a Facebook account.
         */
        void bindFacebook();

    }

}
