/*
 * Shows a draggable floating ball as an application sub-panel window and manages its position, its
 * idle collapse and a drag-to-hide gesture. A press cancels the idle countdown, expands the ball
 * and records the press point. Moves drag the window, ask FloatManager to show a hide target, and
 * track whether the finger is inside that target's rect. A release inside the target opens the
 * hide dialog. A short release counts as a click; a longer one snaps the ball to the nearer screen
 * edge and restarts the countdown, whose finish collapses the ball to a half icon. Position is
 * kept in SPHelper: updateLocation writes it on every move, and initLayoutParams and show() read
 * it back.
 */
package com.solrotra.sdk.oversea.en.module.floatwindow.ball;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.ScreenUtils;
import com.solrotra.sdk.library.utils.SizeUtils;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.module.floatwindow.FloatManager;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.utils.SDKScreenUtils;

public class FloatBallView implements View.OnClickListener, View.OnTouchListener {


    /**
     * The countdown ticks once a second, but onTick is empty; only the finish, MAX_HIDE_DELAY_MS
     * after start, has an effect.
     */
    private static final int TICK_INTERVAL_MS = 1000;

    //距离最后一次点击之后的最大隐藏间隔
    private static final int MAX_HIDE_DELAY_MS = 2500;



    // 窗口管理器
    private WindowManager windowManager;
    
    // 窗口管理器 布局参数
    private WindowManager.LayoutParams layoutParams;
    
    // 常驻悬浮球的view
    private View rootView;
    
    // 上下文
    private Context context;
    
    //震动器
    private Vibrator vibrator;
    
    /**
     * Must be non-null, because onClick calls it without a check.
     */
    private OnBallClickListener listener = null;
    
    // 上次移动的x坐标
    private float lastRawX;
    
    //上次移动的y坐标
    private float lastRawY;
    
    // 上次按下的x坐标
    private float downRawX;
    
    // 上次按下的y坐标
    private float downRawY;
    
    // 悬浮球图标
    private ImageView ballIcon;
    
    /**
     * The ring around the full ball; updateVisibility(true) replays its scale animation each time
     * the ball becomes active.
     */
    private ImageView border;
    
    // 红点
    private ImageView redPoint;

    //左侧半隐藏时显示的右半边图标
    private ImageView iconRightHalf;

    //右侧半隐藏时显示的左半边图标
    private ImageView iconLeftHalf;


    //左侧隐藏时显示的红点
    private ImageView redPointHideLeft;

    //右侧隐藏时显示的红点
    private ImageView redPointHideRight;

    /**
     * Holds, under "rs_sdk_config", the ball position (rs_float_ball_X / rs_float_ball_y) and the
     * last press point (rs_float_ball_first_x / rs_float_ball_first_y).
     */
    private SPHelper spHelper;

    //悬浮球隐藏区域
    private Rect hideTipsRect;

    //悬浮球是否已添加到窗口
    private boolean shown;

    //当前是否在隐藏提示区域内
    private boolean inHideTips;

    //是否已进入过隐藏区域
    private boolean hideTipsEntered;

    //是否显示红点
    private boolean showRedPoint;

    //倒计时，N毫秒后会执行onfinish
    private CountDownTimer hideTimer;

    /**
     * 是否全屏
     */
    private boolean fullScreen;

    /**
     * 状态栏高度
     */
    private int statusBarHeight;

    /**
     * 构造器
     */
    public FloatBallView(Context context,OnBallClickListener listener) {
        this.shown = false;

        // The red point starts enabled until setShowRedPoint(false) is called.
        this.showRedPoint = true;
        
        this.fullScreen = false;
        this.statusBarHeight = 0;

        // Starts empty, so the hide-target hit test in ACTION_MOVE cannot match until the target's
        // rect has been fetched.
        this.hideTipsRect = new Rect();
        this.inHideTips = false;
        this.hideTipsEntered = false;

        this.context = context;
        this.listener = listener;
        
        // 初始化SP
        this.spHelper = new SPHelper(context, "rs_sdk_config");

        // 初始化布局
        initViews();
        
        // 初始化布局参数
        initLayoutParams();

        // 创建定时器
        hideTimer = new CountDownTimer(MAX_HIDE_DELAY_MS, TICK_INTERVAL_MS) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // The collapse is handed to the SDK core's runOnUIThread rather than run directly
                // in the timer callback.
                RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        updateVisibility(false);
                    }
                });

            }
        };
    }
    
    /********************************** Listener ************************************/
    public interface OnBallClickListener {
        void onBallClick();
    }
    
    /********************************** Event ************************************/
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Re-read on every press, so the status-bar clamp in updateLocation follows the
                // activity's current full-screen state.
                fullScreen = SDKScreenUtils.isFullScreen(RastarSdkCore.getInstance().getActivity());
                if (hideTimer != null) {
                    hideTimer.cancel();
                }
                updateVisibility(true);
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // In portrait, a press on the right half moves lastRawX right by 42dp (126px at
                // density 3). The first ACTION_MOVE's dx is then that much smaller, so the window
                // shifts left by that amount on the first step.
                if (!isLandscape()){
                    lastRawX = lastRawX > ScreenUtils.getScreenWidth(context) / 2.0F ?(lastRawX + SizeUtils.dp2px(context, 42)) : lastRawX;
                }

                // The press point is stored as the "first" position that adjustPosition() moves
                // the ball back to after a refused hide.
                saveFirstPosition((int) downRawX, (int) downRawY);
                break;
            case MotionEvent.ACTION_UP:
                FloatManager.getInstance().dismissHideTips();
                // A release over the hide target only opens the dialog and resets the flags. The
                // ball is not snapped and the countdown is not restarted here.
                if (inHideTips) {
                    FloatManager.getInstance().showHideBallDialog(context);

                    inHideTips = false;
                    hideTipsEntered = false;
                    break;
                }
                // A tap means staying within 12px of the press point on both axes. For a press at
                // (100,200), a release at (110,205) clicks, while one at (100,215) drags.
                if (Math.abs(event.getRawX() - downRawX) < 12 &&
                        Math.abs(event.getRawY() - downRawY) < 12) {
                    // Goes through the normal click path to onClick and then the listener. The
                    // timer was cancelled on ACTION_DOWN and is not restarted, so the ball stays
                    // expanded after a tap.
                    rootView.performClick();
                } else {
                    if (hideTimer != null) {
                        hideTimer.start();
                    }

                    // Snaps by the release x. With a width of 1080, a release at x=600 (over 540)
                    // puts the ball at x=1080; a release at x=540 puts it at 0.
                    if (event.getRawX() > (ScreenUtils.getScreenWidth(context) / 2.0F)) {
                        updateLocation(ScreenUtils.getScreenWidth(context), layoutParams.y);
                    } else {
                        updateLocation(0, layoutParams.y);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float moveRawX = event.getRawX();
                float moveRawY = event.getRawY();
                // The window moves by the pointer delta since the last event. The (int) cast drops
                // the fraction (dx 3.7 moves 3px), and because lastRawX takes the raw value, that
                // loss is never made up.
                float dx = moveRawX - lastRawX;
                float dy = moveRawY -lastRawY;
                double d = distance(Double.valueOf(dx), Double.valueOf(dy));
                updateLocation((int) dx + layoutParams.x, (int) dy + layoutParams.y);
                
                lastRawX = moveRawX;
                lastRawY = moveRawY;

                // The hide target is shown only once a single move step exceeds 10px. Until then
                // hideTipsRect keeps its last value, which is empty on the first drag, so no hit
                // test can succeed.
                if (d > 10) {
                    FloatManager.getInstance().showHideTips();
                    // Re-fetched on every large step, so the rect follows the target once it is
                    // laid out on screen.
                    hideTipsRect = FloatManager.getInstance().getHideTipsRect();
                }

                // Tests the finger position, not the ball's bounds, using strict bounds, so a
                // point exactly on an edge counts as outside.
                if (lastRawX > hideTipsRect.left && lastRawX < hideTipsRect.right &&
                        lastRawY > hideTipsRect.top && lastRawY < hideTipsRect.bottom) {
                    inHideTips = true;
                    // Vibration and activation happen once per entry. Leaving clears
                    // hideTipsEntered, so entering again vibrates again.
                    if (!hideTipsEntered) {
                        vibrate();
                        hideTipsEntered = true;
                        FloatManager.getInstance().setHideTipsActive(true);
                    }
                } else {
                    inHideTips = false;
                    hideTipsEntered = false;
                    FloatManager.getInstance().setHideTipsActive(false);
                }
                break;
        }
        // Consuming every event keeps the view's own click detection from running, so clicks
        // arrive only through performClick above.
        return true;
    }
    
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // The root view is the only view registered with this listener.
        if (vId == rootView.getId()) {
            listener.onBallClick();
        }
        
    }
    
    /**
     * 显示View
     */
    public void show() {
        // A failed addView is logged and leaves the ball not shown, so a later show() tries again.
        if (!shown) {
            try {
                // 添加View到windowManager
                windowManager.addView(rootView, layoutParams);
            } catch (Exception e) {
                LogUtils.d( "FloatBallView --> show --> " + e.toString());
                return;
            }


            shown = true;

            // After adding the view, the ball is placed on the saved side: a saved x over half the
            // width maps to screenWidth, otherwise to 0. The y defaults to half the screen height.
            int screenWidth = ScreenUtils.getScreenWidth(context);//屏幕宽度
            updateLocation(
                    spHelper.getInt("rs_float_ball_X", 0) > (screenWidth / 2) ? screenWidth : 0,
                    spHelper.getInt("rs_float_ball_y", (ScreenUtils.getScreenHeight(context) / 2))
            );
        }

        // Runs even when the ball is already shown, so each show() expands the ball and restarts
        // the full countdown.
        updateVisibility(true);

        // 启动计时器
        hideTimer.start();
    }

    /**
     * 展示小红点
     * @param show 是否显示
     */
    public void setShowRedPoint(boolean show) {

        showRedPoint = show;
        // Re-applies the current state. If the full icon is visible, the full ball's red point is
        // updated; otherwise the collapsed layout and its side red point are refreshed.
        updateVisibility(ballIcon != null && ballIcon.getVisibility() == View.VISIBLE);

    }
    
    /**
     * 移除View
     */
    public void hide() {
        if (shown) {
            try {
                // The timer is cancelled along with the removal, so a pending collapse does not
                // fire after the view is gone.
                windowManager.removeViewImmediate(rootView);
            } catch (Exception e) {
                LogUtils.d( "FloatBallView --> hide --> " + e.toString());
            }
            if (hideTimer != null) {
                hideTimer.cancel();
            }
            shown = false;
        }
    }

    public boolean isShowing() {
        return shown;
    }
    

    /**
     * 移动View到按下时记录的位置，或把该位置保存为当前位置
     */
    public void adjustPosition(boolean restore) {
        // The press point is overwritten on every ACTION_DOWN. With restore, the ball returns to
        // that point's side at its y (updateLocation also stores it as the position). Without
        // restore, the press point becomes the saved position that the next show() or
        // initLayoutParams reads.
        int firstX = spHelper.getInt("rs_float_ball_first_x", 0);
        int firstY = spHelper.getInt("rs_float_ball_first_y", (ScreenUtils.getScreenHeight(context) / 2));

        if (restore) {

            if (firstX > (ScreenUtils.getScreenWidth(context) / 2)) {
                updateLocation(ScreenUtils.getScreenWidth(context), firstY);
            } else {
                updateLocation(0, firstY);
            }
        } else {
            spHelper.put("rs_float_ball_X", firstX);
            spHelper.put("rs_float_ball_y", firstY);
        }
    }

    /**
     * 初始化View
     */
    private void initViews() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // Inflated with no parent because rootView is added directly to the WindowManager as the
        // window's root.
        rootView = LayoutInflater.from(context).inflate(R.layout.rastar_sdk_float_ball_layout, null);
        ballIcon = rootView.findViewById(R.id.rs_iv_float_ball_icon);

        border = rootView.findViewById(R.id.rs_iv_float_ball_border);
        redPoint = rootView.findViewById(R.id.rs_iv_float_ball_red_point);

        iconRightHalf = rootView.findViewById(R.id.rs_iv_float_ball_icon_right_half);
        iconLeftHalf = rootView.findViewById(R.id.rs_iv_float_ball_icon_left_half);

        redPointHideLeft = rootView.findViewById(R.id.rs_iv_float_ball_red_point_hide_left);
        redPointHideRight = rootView.findViewById(R.id.rs_iv_float_ball_red_point_hide_right);

        rootView.setOnTouchListener(this);
        rootView.setOnClickListener(this);

        ballIcon.setImageResource(R.drawable.rastar_sdk_float_ball_logo);
        iconRightHalf.setImageResource(R.drawable.rastar_sdk_float_ball_logo_right);
        iconLeftHalf.setImageResource(R.drawable.rastar_sdk_float_ball_logo_left);
    }

    /**
     * 初始化布局配置
     */
    private void initLayoutParams() {

        // Read once here from the core's current activity; onTouch refreshes it on each
        // ACTION_DOWN.
        fullScreen = SDKScreenUtils.isFullScreen(RastarSdkCore.getInstance().getActivity());
        
        statusBarHeight = SDKScreenUtils.getStatusBarHeight(context);

        int width;
        int height;
        width = height = WindowManager.LayoutParams.WRAP_CONTENT;

        // 设置悬浮窗参数
        layoutParams = new WindowManager.LayoutParams(width,
                height, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.RGBA_8888);

        if (fullScreen) {
            layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            layoutParams.flags = layoutParams.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        Activity activity = RastarSdkCore.getInstance().getActivity();

        // ORs in the activity window's systemUiVisibility bits, so the ball window requests the
        // same system bar flags as the game window.
        if(activity != null){
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            layoutParams.systemUiVisibility = lp.systemUiVisibility | layoutParams.systemUiVisibility;
        }


        layoutParams.gravity = Gravity.START | Gravity.TOP;//需要定义x和y，这是定义控件左上角的x和y。

        int screenWidth = ScreenUtils.getScreenWidth(context);//屏幕宽度

        // Uses the same edge snap and default y as show(), so the first layout matches the saved
        // side.
        int x = spHelper.getInt("rs_float_ball_X", 0) > (screenWidth / 2) ? screenWidth : 0;
        int y = spHelper.getInt("rs_float_ball_y", (ScreenUtils.getScreenHeight(context) / 2));

        layoutParams.x = x;

        // Outside full screen, y is raised to at least the status bar height. For example, with a
        // bar of 72 a saved y of 30 becomes 72; in full screen, 30 is kept.
        layoutParams.y = (fullScreen ? y : y < statusBarHeight ? statusBarHeight : y);
    }
    
    /**
     * 更新窗口显示位置
     */
    public void updateLocation(int x, int y) {
        // Does nothing until initViews and initLayoutParams have run.
        if (windowManager != null && layoutParams != null && rootView != null) {
            layoutParams.x = x;
            layoutParams.y = (fullScreen ? y : y < statusBarHeight ? statusBarHeight: y);
            // Stores the requested, unclamped y and the given x, so preferences are written on
            // every move event as well as on snaps.
            spHelper.put("rs_float_ball_y", y);
            spHelper.put("rs_float_ball_X", x);

            try {
                // While the view is not attached, such as before show() or after hide(), this
                // throws and is only logged. The new coordinates still remain in layoutParams and
                // in preferences.
                windowManager.updateViewLayout(rootView, layoutParams);
            } catch (Exception e) {
                LogUtils.d("FloatBallView --> updateFloatBallLocation --> " + e.toString());
            }
        }
    }


    /**
     * 更新窗口显示状态
     * @param active 是否是活动状态
     */
    public void updateVisibility(boolean active) {

        if (windowManager != null && layoutParams != null && rootView != null) {

            if(active){

                ballIcon.setVisibility(View.VISIBLE);
                border.setVisibility(View.VISIBLE);

                redPointHideLeft.setVisibility(View.GONE);
                redPointHideRight.setVisibility(View.GONE);

                if (showRedPoint) {
                    redPoint.setVisibility(View.VISIBLE);
                } else {
                    redPoint.setVisibility(View.GONE);
                }


                iconLeftHalf.setVisibility(View.GONE);
                iconRightHalf.setVisibility(View.GONE);

                playBorderAnimation();

            }else {

                ballIcon.setVisibility(View.GONE);
                border.setVisibility(View.GONE);

                redPoint.setVisibility(View.GONE);

                //判断悬浮框在屏幕左侧右侧
                if(layoutParams.x > (ScreenUtils.getScreenWidth(context)/2)) {

                    iconLeftHalf.setVisibility(View.VISIBLE);
                    iconLeftHalf.setAlpha(100);
                    iconRightHalf.setVisibility(View.GONE);

                    redPointHideLeft.setVisibility(View.GONE);

                    if (showRedPoint) {
                        redPointHideRight.setVisibility(View.VISIBLE);
                        redPointHideRight.setAlpha(120);
                    }else{
                        redPointHideRight.setVisibility(View.GONE);
                    }

                }else{

                    iconRightHalf.setVisibility(View.VISIBLE);
                    iconRightHalf.setAlpha(100);
                    iconLeftHalf.setVisibility(View.GONE);

                    redPointHideRight.setVisibility(View.GONE);

                    if (showRedPoint) {
                        redPointHideLeft.setVisibility(View.VISIBLE);
                        redPointHideLeft.setAlpha(120);
                    }else{
                        redPointHideLeft.setVisibility(View.GONE);
                    }
                }
            }


            try {
                windowManager.updateViewLayout(rootView, layoutParams);
            }catch (Exception e){
                e.printStackTrace();
                LogUtils.d( "FloatBallView --> updateViewLayout --> " + e.toString());
            }

        }
    }

    /**
     * 播放边框动画
     */
    private void playBorderAnimation() {

        border.setVisibility(View.VISIBLE);

        // The ring scales from 80% to full size about its centre over 300ms.
        ScaleAnimation animation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        border.startAnimation(animation);
    }


    private void vibrate() {
        try {
            // Vibrates for 100ms. Any exception, such as a SecurityException when the VIBRATE
            // permission is missing, is swallowed.
            vibrator.vibrate(100);
        } catch (Exception e) {

        }
    }

    /**
     * 根据俩个点的横纵坐标，来算出他们之间的距离
     * 开方原理：
     * 假设x轴、y轴的dx，dy， 两点之间距离为:sqrt(dx^2+dy^2)
     *
     * @param offsetX 偏移量X
     * @param offsetY 偏移量Y
     * @return 距离
     */
    private double distance(Double offsetX, Double offsetY) {
        // For example, dx=6 and dy=8 give 10. That is not over the threshold in ACTION_MOVE, so
        // that step does not show the hide target.
        double x = Math.abs(offsetX);
        double y = Math.abs(offsetY);
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Overwritten on every press, so only the latest press point is kept for adjustPosition.
     */
    private void saveFirstPosition(int x, int y) {
        spHelper.put("rs_float_ball_first_x", x);
        spHelper.put("rs_float_ball_first_y", y);
    }


    private boolean isLandscape () {
        // Returns false when context is null, so that case is handled like portrait.
        return context != null && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

}
