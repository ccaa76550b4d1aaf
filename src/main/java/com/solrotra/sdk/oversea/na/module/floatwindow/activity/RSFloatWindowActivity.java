/*
 * Floating-window page that pairs a menu list with a fragment container. onCreate sets the
 * fullscreen flag and reads the requested view type. It also sizes and places the window for the
 * current orientation, builds the views, theme and menu, then opens the first page and checks its
 * menu row. Menu taps swap fragments, and a second quick tap on the "more" row is detected with a
 * delayed handler message. A change of orientation closes the page, and finish plays an exit
 * animation that matches the orientation stored in onCreate.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;

import com.solrotra.sdk.library.utils.ScreenUtils;
import com.solrotra.sdk.oversea.en.module.floatwindow.account.AccountManagerFragment;
import com.solrotra.sdk.oversea.en.module.floatwindow.account.BindEmailFragment;
import com.solrotra.sdk.oversea.en.module.floatwindow.account.FloatWebFragment;
import com.solrotra.sdk.oversea.en.module.floatwindow.account.MoreFragment;
import com.solrotra.sdk.oversea.en.module.floatwindow.menu.MenuItem;
import com.solrotra.sdk.oversea.en.module.floatwindow.menu.adapter.MenuAdapter;
import com.solrotra.sdk.oversea.na.api.RSFunctionViewType;
import com.solrotra.sdk.oversea.na.base.BaseActivity;
import com.solrotra.sdk.oversea.na.core.SdkConfig;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.utils.ConfigUtils;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.module.floatwindow.FloatWindowManager;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.MenuItemData;

/**
 * 悬浮窗主页面
 */
public class RSFloatWindowActivity extends BaseActivity implements Handler.Callback {

    /**
     * Intent extra key for a serializable RSFunctionViewType; when it is absent, viewType stays
     * null and onCreate opens the account page.
     */
    public static final String EXTRA_FLOW_VIEW_TYPE = "extra_flow_view_type";

    /**
     * Set in onCreate and read by onConfigurationChanged and finish, which picks the exit
     * animation from it.
     */
    private int orientation;
    private ImageButton shrinkButton;

    /**
     * 竖屏情况下宽度-占屏幕宽度比例
     */
    private final static float PORTRAIT_WIDTH_RATIO = 0.9F;
    /**
     * 横屏情况下宽度-占屏幕宽度比例
     */
    private final static float LANDSCAPE_WIDTH_RATIO = 0.5F;


    private FrameLayout container;
    private ListView menuList;
    private View divider;
    /**
     * Runs on the main looper with this activity as callback, so the delayed "more" messages reach
     * handleMessage.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    private MenuAdapter menuAdapter;

    private RSFunctionViewType viewType;

    // The row checked last, by onCreate or by a tap: a tap on it again counts as a repeat.
    private int lastClickedPosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // The fullscreen flag follows the SDK config and is set or cleared explicitly in
            // either case.
            if (ConfigUtils.isFullScreen(SdkConfig.getInstance().getFullScreen())) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_FLOW_VIEW_TYPE)) {
            viewType = (RSFunctionViewType) intent.getSerializableExtra(EXTRA_FLOW_VIEW_TYPE);
        }

        setContentView(ResourcesUtils.getLayoutID("rastar_sdk_activity_float_window", this));

        // Registered before any fragment is shown further down in onCreate.
        setContainerId(ResourcesUtils.getID("rs_fl_fw_container", this));

        orientation = getResources().getConfiguration().orientation;

        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        if (windowParams != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            windowParams.height = WindowManager.LayoutParams.FILL_PARENT;
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Example: a 1080 px wide portrait screen gives a 972 px window on the end edge; a
            // 2340 px wide landscape screen gives 1170 px on the start edge.
            if (Configuration.ORIENTATION_PORTRAIT == orientation) {
                windowParams.width = (int) (metrics.widthPixels * PORTRAIT_WIDTH_RATIO);
                windowParams.gravity = Gravity.END;
                windowParams.windowAnimations = ResourcesUtils.getStyleID("rastar_sdk_flow_window_activity_animation_from_right", this);
            } else {
                windowParams.width = (int) (metrics.widthPixels * LANDSCAPE_WIDTH_RATIO);
                windowParams.gravity = Gravity.START;
                windowParams.windowAnimations = ResourcesUtils.getStyleID("rastar_sdk_flow_window_activity_animation_from_left", this);
            }

            this.getWindow().setAttributes(windowParams);
        }

        // initViews must run first: updateBackground and loadMenuItems use the views and adapter
        // it creates.
        initViews();
        updateBackground();

        loadMenuItems();

        // The email-bind case opens the bind page under the account item.
        int type = MenuItem.MENU_TYPE_ACCOUNT;
        if (RSFunctionViewType.RSGuestTypeSwitchAccount == viewType) {
            switchFragment(AccountManagerFragment.newInstance(null));
            type = MenuItem.MENU_TYPE_ACCOUNT;
        } else if (RSFunctionViewType.RSUserTypeSwitchAccount == viewType) {
            switchFragment(AccountManagerFragment.newInstance(null));
            type = MenuItem.MENU_TYPE_ACCOUNT;
        } else if (RSFunctionViewType.RSEmailTypeBind == viewType) {
            switchFragment(BindEmailFragment.newInstance(null));
            type = MenuItem.MENU_TYPE_ACCOUNT;
        } else if (RSFunctionViewType.RSFunctionTypeMore == viewType) {
            switchFragment(MoreFragment.newInstance(null));
            type = MenuItem.MENU_TYPE_MORE;
        } else {
            switchFragment(AccountManagerFragment.newInstance(null));
            type = MenuItem.MENU_TYPE_ACCOUNT;
        }
        // A negative index becomes row 0, the account row, so setItemChecked always gets a valid
        // row.
        int position = menuAdapter.indexOfMenuId(type);
        lastClickedPosition = position > 0 ? position : 0;
        // Because lastClickedPosition matches this row, a first tap on it takes the repeat branch,
        // which does nothing unless the row is "more".
        menuList.setItemChecked(lastClickedPosition, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onActivityStop in onStop to tell FloatWindowManager when this page is
        // visible.
        FloatWindowManager.getInstance().onActivityStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FloatWindowManager.getInstance().onActivityStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the shrink button closes the page; other clicks are left to the base activity.
        if (v.getId() == shrinkButton.getId()) {
            close();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean hasCallback = true;
        switch (msg.what) {
            // Message 4 with arg1 1 is a second tap on "more" within 500 ms and reopens the More
            // page; with arg1 0 it is the timer running out, and it is reported as unhandled.
            case 4:
                if (msg.arg1 == 1) {
                    // 快速重复点击“更多”时重新打开更多页面
                    switchFragment(MoreFragment.newInstance(null));
                } else {
                    hasCallback = false;
                }
                break;
            default:
                hasCallback = false;
        }
        return hasCallback;
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // close runs before orientation is updated, so finish still picks the exit animation for
        // the old orientation.
        if (orientation != newConfig.orientation) {
            close();
            orientation = newConfig.orientation;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are first offered to RSCallbackManager; its return value changes nothing here.
        if (RSCallbackManager.getInstance().onActivityResult(requestCode, resultCode, data)) {

        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through close, so it plays the same exit animation as the shrink button.
        close();
    }

    @Override
    public void finish() {
        super.finish();
        // Portrait windows sit at the end edge and leave to the right; landscape windows sit at
        // the start edge and leave to the left.
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            overridePendingTransition(ResourcesUtils.getAnimationID("rastar_sdk_anim_out_to_right", this), ResourcesUtils.getAnimationID("rastar_sdk_anim_out_to_right", this));
        } else {
            overridePendingTransition(ResourcesUtils.getAnimationID("rastar_sdk_anim_out_to_left", this), ResourcesUtils.getAnimationID("rastar_sdk_anim_out_to_left", this));
        }
    }


    /**
     * Every page change in this activity goes through here to the base activity's showFragment.
     */
    private void switchFragment(Fragment fragment) {
        showFragment(fragment);
    }

    private void initViews() {
        shrinkButton = (ImageButton) findViewById(ResourcesUtils.getID("rs_ibtn_fw_shrink", this));
        shrinkButton.setOnClickListener(this);

        container = (FrameLayout) findViewById(ResourcesUtils.getID("rs_fl_fw_container", this));
        divider = findViewById(ResourcesUtils.getID("rs_view_fw_divider", this));

        menuList = (ListView) findViewById(ResourcesUtils.getID("rs_lv_fw_menu", this));
        // Single choice lets getCheckedItemPosition report the tapped row inside the click
        // listener.
        menuList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        menuAdapter = new MenuAdapter(this, menuList);
        menuList.setAdapter(menuAdapter);

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItem data = menuAdapter.getMenuItem(position);
                if (data == null) {
                    return;
                }

                // The list checks the tapped row before calling this listener, so a difference
                // means a new row. Example: last 0, tap row 2, checked 2 differs from 0, so row 2
                // opens; tapping row 2 again takes the else branch.
                if (menuList.getCheckedItemPosition() != lastClickedPosition) {
                    // 不同的菜单项被点击
                    lastClickedPosition = position;
                    menuAdapter.notifyDataSetInvalidated();

                    switch (data.getType()) {
                        case MenuItem.MENU_TYPE_ACCOUNT:
                            switchFragment(AccountManagerFragment.newInstance(null));
                            break;
                        // Gift, customer service and web rows all open a FloatWebFragment with the
                        // item's URL under the key "url".
                        case MenuItem.MENU_TYPE_GIFT:
                        case MenuItem.MENU_TYPE_CUSTOMER_SERVICE:
                        case MenuItem.MENU_TYPE_WEB:
                            // 打开H5窗口
                            MenuItemData item = data.getData();
                            // Web items without MenuItemData data are ignored, leaving the
                            // previous fragment shown.
                            if (item != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("url", item.getUrl());
                                switchFragment(FloatWebFragment.newInstance(bundle));
                            }
                            break;
                        case MenuItem.MENU_TYPE_MORE:
                            switchFragment(MoreFragment.newInstance(null));
                            break;
                    }
                } else {
                    // 与上次相同的菜单项被点击
                    if (MenuItem.MENU_TYPE_MORE == data.getType()) {
                        // First repeat tap queues message 4 with arg1 0 for 500 ms; a second tap
                        // while it is pending replaces it with an immediate arg1 1, reopening
                        // More. A tap after 500 ms starts over.
                        if (handler.hasMessages(4)) {
                            handler.removeMessages(4);
                            handler.sendMessage(handler.obtainMessage(4, 1, 0));
                        } else {
                            handler.sendMessageDelayed(handler.obtainMessage(4, 0, 0), 500L);
                        }
                    }
                }
            }
        });
    }

    private void updateBackground() {
        boolean dark = false;
        // Only theme "1" selects the dark drawables; a null floatConfig or any other theme value
        // gives the light ones.
        if (SdkConfig.getInstance().floatConfig != null && "1".equals(SdkConfig.getInstance().floatConfig.theme)) {
            dark = true;
        }
        // Dark drawables differ by orientation; the light background is shared, and only the light
        // shrink icon differs.
        if (ScreenUtils.isLandscape(this)) {
            container.setBackgroundResource(ResourcesUtils.getDrawableID(dark ? "rastar_sdk_float_bg_l" : "rastar_sdk_float_light_bg", this));
            menuList.setBackgroundResource(ResourcesUtils.getDrawableID(dark ? "rastar_sdk_float_bg_l" : "rastar_sdk_float_light_bg", this));
            shrinkButton.setBackgroundResource(ResourcesUtils.getDrawableID(dark ? "rastar_sdk_float_shrink_icon_l" : "rastar_sdk_float_light_shrink_l", this));
        } else {
            container.setBackgroundResource(ResourcesUtils.getDrawableID(dark ? "rastar_sdk_float_bg_p" : "rastar_sdk_float_light_bg", this));
            menuList.setBackgroundResource(ResourcesUtils.getDrawableID(dark ? "rastar_sdk_float_bg_p" : "rastar_sdk_float_light_bg", this));
            shrinkButton.setBackgroundResource(ResourcesUtils.getDrawableID(dark ? "rastar_sdk_float_shrink_icon_p" : "rastar_sdk_float_light_shrink_p", this));
        }
        // The divider colour depends on the theme alone, not on orientation.
        divider.setBackgroundResource(ResourcesUtils.getColorID(dark ? "rastar_sdk_color_black" : "rastar_sdk_text_gray", this));
    }

    private void loadMenuItems() {
        // The account item is always first, so its type sits at position 0.
        menuAdapter.addItem(new MenuItem(MenuItem.MENU_TYPE_ACCOUNT, new MenuItemData(getResources().getString(ResourcesUtils.getStringID("rastar_sdk_text_account", this)))), false);
        // Outside menu entries are typed by tag: "kefu_display" is customer service,
        // "gift_display" is gift, and any other tag is a plain web item.
        for (MenuItemData itemData : RastarSdkUser.getInstance().getOutsideMenuDataList()) {
            if ("kefu_display".equals(itemData.getTag())) {
                menuAdapter.addItem(new MenuItem(MenuItem.MENU_TYPE_CUSTOMER_SERVICE, itemData), false);
            } else if ("gift_display".equals(itemData.getTag())) {
                menuAdapter.addItem(new MenuItem(MenuItem.MENU_TYPE_GIFT, itemData), false);
            } else {
                menuAdapter.addItem(new MenuItem(MenuItem.MENU_TYPE_WEB, itemData), false);
            }
        }
        // The "more" entry is added last and only when there are more items; otherwise the more type
        // is not found and the first item is checked.
        if (RastarSdkUser.getInstance().getInsideMenuDataList().size() != 0) {
            menuAdapter.addItem(new MenuItem(MenuItem.MENU_TYPE_MORE, new MenuItemData(getResources().getString(ResourcesUtils.getStringID("rastar_sdk_more", this)))), false);
        }
        // One refresh after all items are added.
        menuAdapter.notifyDataSetChanged();
    }
}
