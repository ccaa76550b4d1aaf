package com.solrotra.sdk.oversea.en.user.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

/**
 * MVP contract for showing and reporting errors.
 */
public interface ErrorContract {

    interface ErrorView extends BaseView<ErrorPresenter> {

        /**
         * Values for the type argument of showErrorMessage.
         */
        int TYPE_WARNING = 1;
        int TYPE_ERROR = 2;

        void showErrorCode(int code);

        void showErrorMessage(int type, String message);

        void showText(String message);

        void showErrorWithCode(int code, String message);

    }

    interface ErrorPresenter extends BasePresenter {

        void reportError(String message);

        void reportErrorWithCode(String url, String code);
    }

}
