/*
 * Shows the floating window's "more" grid of menu entries and opens the chosen entry's page in
 * FloatWebFragment. The adapter is filled from RastarSdkUser's inside menu list, and it is told
 * whether customer-service messages are unread, first from the current flag and then from a
 * CSNoticeObserver. The observer is registered in onCreateView and removed in onDestroyView, so
 * updates arrive only while the view exists.
 */
package com.solrotra.sdk.oversea.en.module.floatwindow.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.module.floatwindow.menu.adapter.MoreMenuAdapter;
import com.solrotra.sdk.oversea.en.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.framework.utils.SDKWebUtils;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.MenuItemData;
import com.solrotra.sdk.oversea.na.user.observer.CSNoticeObserver;

/**
 * 更多 Fragment
 */

public class MoreFragment extends BaseFragment {

    // 底部列表数据
    private GridView itemGrid;
    /**
     * Null until onCreateView runs; the observer checks for this before it forwards a flag.
     */
    private MoreMenuAdapter adapter;

    /**
     * Forwards each unread-message state change to the adapter so the customer-service entry can
     * reflect it without rebuilding the grid.
     */
    private CSNoticeObserver noticeObserver = new CSNoticeObserver() {
        @Override
        public void onNoticeStateUpdate(boolean hasMsgFlag) {
            if (null != adapter) {
                adapter.setShowKefu(hasMsgFlag);
            }
        }
    };

    /**
     * @param bundle 启动 Bundle
     * @return 当前 Fragment 实例
     */
    public static MoreFragment newInstance(Bundle bundle) {
        MoreFragment fragment = new MoreFragment();

        if (null != bundle) {
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rastar_sdk_fragment_float_more, container, false);
        initViews(rootView);

        // 初始化底部列表数据
        adapter = new MoreMenuAdapter(getActivity());
        // Seeds the unread flag from the current state before the grid is shown, because the
        // observer reports only later changes.
        adapter.setShowKefu(RastarSdkUser.getInstance().hasCSNewMsg());
        itemGrid.setAdapter(adapter);
        adapter.addItems(RastarSdkUser.getInstance().getInsideMenuDataList(), true);

        itemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MenuItemData data = adapter.getMenuItem(i);
                if (null != data) {
                    Bundle bundle = new Bundle();
                    String url;

                    // The customer-service and gift entries get a URL with account parameters
                    // added and "&theme=light" appended to it. Every other tag uses the item's URL
                    // exactly as stored.
                    if ("kefu_display".equals(data.getTag())) {
                        url = SDKWebUtils.buildWebUrlWithParams(
                                getActivity(),
                                data.getUrl(),
                                RastarSdkUser.getInstance().getAccountInfo()) + "&theme=light";
                        // Opening customer service clears the unread-message flag.
                        RastarSdkUser.getInstance().clearCSMsgFlag();
                    } else if ("gift_display".equals(data.getTag())) {
                        url = SDKWebUtils.buildWebUrlWithParams(
                                getActivity(),
                                data.getUrl(),
                                RastarSdkUser.getInstance().getAccountInfo()) + "&theme=light";

                    } else {
                        url = data.getUrl();
                    }

                    bundle.putString("url", url);
                    // The page opens with the final URL under the "url" key, whichever branch
                    // built it.
                    openNewFragmentWithoutAnimation(FloatWebFragment.newInstance(bundle));
                }
            }
        });

        // 注册客服未读标志监听
        RastarSdkUser.getInstance().registerCSNoticeObserver(noticeObserver);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so a recreated view does not leave an extra
        // observer registered.
        super.onDestroyView();

        // 销毁客服监听
        RastarSdkUser.getInstance().unregisterCSNoticeObserver(noticeObserver);
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first; this fragment adds only the title bar's right
        // button, which closes the floating window.
        super.onClick(view);

        int resId = view.getId();
        if (resId == RSTitleBar.rightButtonId) {
            // 退出悬浮窗
            exit();
        }
    }

    /**
     * 初始化视图
     *
     * @param rootView 根 View
     */
    private void initViews(View rootView) {
        itemGrid = rootView.findViewById(R.id.rs_fw_gv_fragment_float_more_items);
    }
}
