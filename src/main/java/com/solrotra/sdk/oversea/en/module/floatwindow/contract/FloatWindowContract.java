package com.solrotra.sdk.oversea.en.module.floatwindow.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

/**
 * MVP contract for the float-window account manager: binding a Google or Facebook account.
 */
public interface FloatWindowContract {

    interface View2 extends BaseView<Presenter> {

        void showTitle(String title);

        /**
         * 2 = Google, 3 = Facebook: the platform that was bound.
         */
        void showBadge(int badge);

        void showIcon(int iconId);

        void selectItem(int selectedIndex);

    }

    interface Presenter extends BasePresenter {

        /**
         * Binds a Google account.
         */
        void onViewReady();

        /**
         * Binds a Facebook account.
         */
        void onViewClosed();

    }

}
