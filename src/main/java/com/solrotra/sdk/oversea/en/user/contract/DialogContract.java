package com.solrotra.sdk.oversea.en.user.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

/**
 * MVP contract for the title, icon and buttons of the login dialog.
 */
public interface DialogContract {

    interface DialogView extends BaseView<DialogPresenter> {

        void showType(int type);

        void showTitle(int type, String title);

        void showIcon(int iconId);

        /**
         * Gets a visibility value for the back button.
         */
        void showButton(int backVisible);

    }

    interface DialogPresenter extends BasePresenter {

        void updateLoginType(int type, boolean showRoleCreate);

    }

}
