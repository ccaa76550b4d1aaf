/*
 * Adds and removes a full-screen application panel window showing a hide target icon and a label.
 * It reports the icon's on-screen rect for hit tests and switches the icon image and text color
 * between the active and normal states. The shown flag guards addView and removeView, so repeated
 * show() or hide() calls do nothing.
 */
package com.solrotra.sdk.oversea.en.module.floatwindow.ball;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.SDKScreenUtils;

public class FloatHideTipsView  {

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View rootView;
    private Context context;
    
    private TextView tipsText;
    private ImageView icon;

    private boolean shown;
    
    /**
     * 构造器
     */
    public FloatHideTipsView(Context context) {
        this.context = context;
        
        shown = false;

        // 初始化布局
        initViews();

        // 初始化布局参数
        initLayoutParams();
    }

    private void initViews() {
        if (windowManager == null) {
            windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        }

        // Inflated with no parent because rootView becomes the root of its own window.
        rootView = LayoutInflater.from(context).inflate(R.layout.rastar_sdk_layout_float_ball_hide_tips, null);
        icon = rootView.findViewById(R.id.rs_iv_float_ball_hide_icon);
        tipsText = rootView.findViewById(R.id.rs_tv_float_ball_hide_tips);

    }

    private void initLayoutParams() {

        // MATCH_PARENT in both dimensions makes the panel cover the whole screen; the flags match
        // those of the floating ball's window.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.RGBA_8888);

        // Full-screen state is sampled once, at construction.
        if (SDKScreenUtils.isFullScreen(RastarSdkCore.getInstance().getActivity())) {
            layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            layoutParams.flags = layoutParams.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        Activity activity = RastarSdkCore.getInstance().getActivity();

        if(activity != null){
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            layoutParams.systemUiVisibility = lp.systemUiVisibility | layoutParams.systemUiVisibility;
        }

    }

    /**
     * 显示隐藏区域
     */
    public void show() {
        if (!shown) {
            try {
                windowManager.addView(rootView, layoutParams);
            }catch (Exception e){
                LogUtils.d("FloatHideTipsView --> show --> " + e.toString());

            }
            shown = true;
        }
    }

    /**
     * 隐藏
     */
    public void hide() {
        if (shown) {
            try {
                windowManager.removeView(rootView);
            }catch (Exception e){
                LogUtils.d("FloatHideTipsView --> hide --> " + e.toString());

            }
            shown = false;
        }
    }

    /**
     * 获取图标的可视区域
     */
    public Rect getVisibleRect() {
        // When icon is null the rect stays all zero, and the ball's strict-bounds hit test can
        // never match it.
        Rect rect = new Rect();
        if (icon != null) {
            icon.getGlobalVisibleRect(rect);
        }
        return rect;
    }

    /**
     * 更新当前活动状态
     * @param active 是否是活动状态
     */
    public void setActive(boolean active) {
        // Active shows the active icon with red text; inactive restores the normal icon with white
        // text. It depends on both views having been found in the inflated layout.
        if (active) {
            icon.setImageResource(R.drawable.rastar_sdk_float_ball_hide_icon_active);
            tipsText.setTextColor(Color.RED);
        } else {
            icon.setImageResource(R.drawable.rastar_sdk_float_ball_hide_icon_normal);
            tipsText.setTextColor(Color.WHITE);
        }
    }

    public boolean isShowing() {
        return shown;
    }

}
