package com.solrotra.sdk.oversea.en.module.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.module.dialog.CommonAlertDialog;
import com.solrotra.sdk.oversea.en.module.floatwindow.ball.FloatBallView;
import com.solrotra.sdk.oversea.en.module.floatwindow.ball.FloatHideTipsView;
import com.solrotra.sdk.oversea.na.api.RSFunctionViewType;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.module.floatwindow.activity.RSFloatWindowActivity;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.observer.CSNoticeObserver;

/**
 * Shows the float ball over the game activity, with the hide target while it is dragged, and
 * opens the float window when it is tapped.
 */
public final class FloatManager implements FloatBallView.OnBallClickListener {

    /**
     * Created lazily under the class lock. There is one manager for the whole process.
     */
    private static FloatManager instance;

    private Activity activity;
    private FloatBallView ballView;
    private FloatHideTipsView tipsView;

    /**
     * Whether the game wants the ball: pausing takes it off screen without clearing this.
     */
    private boolean showBall = false;

    /**
     * Updates the dot only while a ball exists. It is registered when a ball is built and
     * unregistered in release.
     */
    private final CSNoticeObserver noticeObserver = new CSNoticeObserver() {
        @Override
        public void onNoticeStateUpdate(boolean hasMsgFlag) {
            if (ballView != null) {
                ballView.setShowRedPoint(hasMsgFlag);
            }
        }
    };

    private FloatManager() {
    }

    public static synchronized FloatManager getInstance() {
        if (instance == null) {
            instance = new FloatManager();
        }
        return instance;
    }

    /**
     * Only keeps the activity: the views are built on the UI thread when the ball is first shown.
     */
    public void init(Activity activity) {
        this.activity = activity;
    }

    /**
     * Posted to the UI thread because the views are built there. Before init, or after release, it
     * does nothing and leaves showBall false.
     */
    public void showFloatBall() {
        RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    return;
                }
                showBall = true;
                // The observer is registered only with a new ball. release nulls the ball, so the
                // next show registers it exactly once again.
                if (ballView == null) {
                    ballView = new FloatBallView(activity, FloatManager.this);
                    RastarSdkUser.getInstance().registerCSNoticeObserver(noticeObserver);
                }
                ballView.show();
                // Set after show from the current state, so the dot is right before any update
                // arrives.
                ballView.setShowRedPoint(RastarSdkUser.getInstance().hasCSNewMsg());
            }
        });
    }

    public void hideFloatBall() {
        RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Cleared so that a later onResume does not bring the ball back.
                showBall = false;
                hideViews();
            }
        });
    }

    /**
     * Runs on the calling thread, unlike the show and hide calls, which post to the UI thread.
     */
    public void onResume() {
        if (showBall && ballView != null) {
            ballView.show();
        }
    }

    /**
     * Keeps showBall, so onResume restores the ball.
     */
    public void onPause() {
        hideViews();
    }

    /**
     * A null type opens the window on the account page.
     */
    public void openFloatWindow(RSFunctionViewType type) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, RSFloatWindowActivity.class);
        if (type != null) {
            intent.putExtra(RSFloatWindowActivity.EXTRA_FLOW_VIEW_TYPE, type);
        }
        // Started from the activity itself, so no NEW_TASK flag is needed.
        activity.startActivity(intent);
    }

    /**
     * The views are hidden before their references are dropped. After this, init must run again
     * before the ball can show.
     */
    public void release() {
        hideViews();
        RastarSdkUser.getInstance().unregisterCSNoticeObserver(noticeObserver);
        ballView = null;
        tipsView = null;
        activity = null;
        showBall = false;
    }

    @Override
    public void onBallClick() {
        openFloatWindow(null);
    }

    /**
     * The ball is being dragged: the hide target is shown.
     */
    public void showHideTips() {
        // The hide target is built lazily, and never before init.
        if (tipsView == null && activity != null) {
            tipsView = new FloatHideTipsView(activity);
        }
        if (tipsView != null) {
            tipsView.show();
        }
    }

    public void dismissHideTips() {
        if (tipsView != null) {
            // The target is reset to inactive before hiding, so the next drag starts inactive.
            tipsView.setActive(false);
            tipsView.hide();
        }
    }

    /**
     * The screen area of the hide target; empty while it is not shown.
     */
    public Rect getHideTipsRect() {
        return tipsView != null ? tipsView.getVisibleRect() : new Rect();
    }

    public void setHideTipsActive(boolean active) {
        if (tipsView != null) {
            tipsView.setActive(active);
        }
    }

    /**
     * The ball was dropped on the hide target: confirming hides it and keeps its place from
     * before the drag, refusing puts it back there and lets it fold again.
     */
    public void showHideBallDialog(Context context) {
        // Dismissing with back or a touch outside counts as refusing: both paths call restoreBall.
        CommonAlertDialog dialog = new CommonAlertDialog(context)
                .setTitleRes(R.string.rastar_sdk_prompt)
                .setMessageRes(R.string.rastar_sdk_float_hide_ball_confirm)
                .setPositiveButtonRes(R.string.rastar_sdk_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (ballView != null) {
                            ballView.adjustPosition(false);
                        }
                        // hideFloatBall posts to the UI thread, so the hide follows this click.
                        hideFloatBall();
                    }
                })
                .setNegativeButtonRes(R.string.rastar_sdk_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restoreBall();
                    }
                });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                restoreBall();
            }
        });
        dialog.show();
    }

    private void restoreBall() {
        if (ballView != null) {
            ballView.adjustPosition(true);
            ballView.show();
        }
    }

    private void hideViews() {
        if (ballView != null) {
            ballView.hide();
        }
        if (tipsView != null) {
            tipsView.hide();
        }
    }
}
