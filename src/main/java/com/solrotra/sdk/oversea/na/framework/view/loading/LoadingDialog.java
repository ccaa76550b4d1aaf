/*
 * Shows a centered spinner card with an optional message, and keeps it on screen for at least
 * showTime seconds. show() posts a message to mHandler that starts the animation after 100 ms and
 * schedules a timeout after showTime seconds. A dismiss() that arrives before the timeout only
 * records the request, and the timeout handler then calls dismiss() again. The real close stops
 * the animation and clears both flags so the same dialog can be shown again. The layout is built
 * in code inside onCreate, so the views exist only after the dialog is first created.
 */
package com.solrotra.sdk.oversea.na.framework.view.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrotra.sdk.library.utils.SizeUtils;
import com.solrotra.sdk.oversea.na.R;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.SDKScreenUtils;

/**
 * 自定义加载框
 */
public class LoadingDialog extends Dialog {
    private Context mContext;
    private LoadingSmileView mLoading;
    private TextView mTextView;
    private CharSequence mMessage;

    /**
     * Minimum time in whole seconds that the dialog stays visible once shown; it starts at 1 and
     * setShowTime can only raise it.
     */
    private int showTime = 1;//显示多少秒加载页
    /**
     * Set by the timeout message once the minimum time has passed; dismiss() closes the dialog
     * only while this is true.
     */
    private boolean isDefaultTimeEnd = false;
    /**
     * Records that dismiss() was called before the minimum time passed, so the timeout handler
     * must close the dialog itself.
     */
    private boolean isUserTimeEnd = false;

    public LoadingDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(R.style.rastar_sdk_dialog_theme);
        Window window = this.getWindow();

        if (window != null) {
            // Fullscreen is mirrored from the host activity held by the SDK core singleton, so the
            // dialog neither shows nor hides a status bar differently from the game screen.
            Activity theActivity = RastarSdkCore.getInstance().getActivity();

            if (SDKScreenUtils.isFullScreen(theActivity)) {//是否是全屏
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            if (theActivity != null) {
                WindowManager.LayoutParams wpActivity = theActivity.getWindow().getAttributes();
                WindowManager.LayoutParams wpWindow = window.getAttributes();
                // ORs the activity's system UI visibility bits into the dialog window's own bits,
                // so flags already set on either window are kept while the dialog is in front.
                wpWindow.systemUiVisibility |= wpActivity.systemUiVisibility;
                window.setAttributes(wpWindow);
            }
        }

        RelativeLayout layRoot = new RelativeLayout(mContext);
        layRoot.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        layRoot.setGravity(Gravity.CENTER);

        RelativeLayout layDialog = new RelativeLayout(mContext);
        // Fixed 120 dp square card centered in a full-screen root; the spinner and text are laid
        // out inside its 10 dp padding.
        RelativeLayout.LayoutParams paramDialog = new RelativeLayout.LayoutParams(
                SizeUtils.dp2px(mContext, 120),
                SizeUtils.dp2px(mContext, 120)
        );

        layDialog.setGravity(Gravity.CENTER);

        int thePadding = SizeUtils.dp2px(mContext, 10);
        layDialog.setPadding(thePadding, thePadding, thePadding, thePadding);
        layDialog.setBackgroundResource(R.drawable.rastar_sdk_loading_dialog_bg);

        layRoot.addView(layDialog, paramDialog);

        mLoading = new LoadingSmileView(mContext);
        RelativeLayout.LayoutParams paramLoading = new RelativeLayout.LayoutParams(
                SizeUtils.dp2px(mContext, 50),
                SizeUtils.dp2px(mContext, 50)
        );

        paramLoading.bottomMargin = SizeUtils.dp2px(mContext, 10);
        paramLoading.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layDialog.addView(mLoading, paramLoading);
        // The id must be set before the text's BELOW rule reads it; otherwise the rule would use
        // the default no-id value and the text would not be placed under the spinner.
        mLoading.setId(1000);

        mTextView = new TextView(mContext);
        mTextView.setTextColor(Color.WHITE);

        RelativeLayout.LayoutParams paramTextMessage = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        paramTextMessage.addRule(RelativeLayout.BELOW, mLoading.getId());
        paramTextMessage.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layDialog.addView(mTextView, paramTextMessage);
        this.setContentView(layRoot);
    }

    public void setLoadingMessage(CharSequence message) {
        mMessage = message;
        // The text view exists only after onCreate, so text is applied only when it is non-empty
        // and the view is already built; null or empty text leaves the current label unchanged.
        if (!TextUtils.isEmpty(mMessage) && mTextView != null) {
            mTextView.setText(mMessage);
        }
    }

    /**
     * 设置显示时间
     *
     * @param time 显示秒数，大于1时生效
     */
    public void setShowTime(int time) {
        // Values of 1 or less, including 0 and negatives, are ignored; for example, setShowTime(3)
        // keeps the dialog up for 3 s, while setShowTime(1) leaves the current value.
        if (time > 1)
            showTime = time;
    }

    @Override
    public void show() {
        // Message 0 is posted before the window is shown, so the animation starts 100 ms later,
        // after the dialog is on screen.
        mHandler.sendEmptyMessageDelayed(0, 100);
        super.show();
    }

    @Override
    public void dismiss() {
        // Before the timeout the call is only remembered; for example, with showTime 3, a dismiss
        // at 1 s closes the dialog at about 3.1 s, while one at 4 s closes it at once.
        if (isDefaultTimeEnd) {
            mLoading.stopAnim();
            super.dismiss();
            resetAttr();
        } else {
            isUserTimeEnd = true;
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the dialog, so the
     * dialog must be built on a thread with a Looper, normally the main thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    mLoading.startAnim();
                    // The delay counts from the 100 ms start message, so the earliest close comes
                    // at showTime × 1000 + 100 ms after show().
                    sendEmptyMessageDelayed(1, showTime * 1000);
                    break;
                case 1:
                    isDefaultTimeEnd = true;
                    if (isUserTimeEnd) {
                        // Calling dismiss() again now takes the closing branch, because
                        // isDefaultTimeEnd was just set.
                        dismiss();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Clears both flags after a real close, so a later show() again waits for its own full minimum
     * time.
     */
    private void resetAttr() {
        isDefaultTimeEnd = false;
        isUserTimeEnd = false;
    }
}
