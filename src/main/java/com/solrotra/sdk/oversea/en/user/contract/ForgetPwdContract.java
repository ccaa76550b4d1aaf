package com.solrotra.sdk.oversea.en.user.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

/**
 * MVP contract for the code steps of a forgotten password: sending a code and checking it.
 */
public interface ForgetPwdContract {

    /**
     * Each callback carries the step it belongs to, so one view serves both steps.
     */
    interface ForgetPwdView extends BaseView<ForgetPwdPresenter> {

        /**
         * Values for the step argument of the callbacks.
         */
        int STEP_SEND_CODE = 1;
        /**
         * Interface fields are implicitly public static final.
         */
        int STEP_VERIFY_CODE = 2;

        void onStepStart(int step);

        void onStepSuccess(int step, String message);

        void showText(String message);

        void onStepFailed(int step, String message);

    }

    interface ForgetPwdPresenter extends BasePresenter {

        /**
         * Reported as STEP_SEND_CODE in the callbacks.
         */
        void requestCode(String email);

        /**
         * Reported as STEP_VERIFY_CODE in the callbacks.
         */
        void verifyCode(String email, String code);
    }

}
