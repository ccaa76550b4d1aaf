package com.solrotra.sdk.oversea.na.framework.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.solrotra.sdk.oversea.na.framework.view.ripple.MaterialRippleLayout;

/**
 * Base of the SDK's dialogs: the subclass builds its content once (onCreateView), fills it before
 * every show (setUiBeforeShow), and the content is kept within mMaxHeight (setMaxHeight).
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {

    /**
     * The context given to the constructor (an Activity for most callers), not the dialog's
     * themed wrapper.
     */
    protected Context mContext;
    protected DisplayMetrics mDisplayMetrics;
    protected float mMaxHeight;
    protected boolean isAlert;

    public BaseDialog(Context context) {
        this(context, false);
    }

    public BaseDialog(Context context, boolean isAlert) {
        super(context);
        this.mContext = context;
        this.mDisplayMetrics = context.getResources().getDisplayMetrics();
        this.isAlert = isAlert;
    }

    public abstract View onCreateView();

    public abstract void setUiBeforeShow();

    /**
     * By default the content may take 80% of the screen height.
     */
    public void setMaxHeight() {
        // Example: a 1920 px high screen gives 1536 px. Overrides may set another cap; a value of
        // 0 or below turns the cap off.
        mMaxHeight = mDisplayMetrics.heightPixels * 0.8f;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before any content is set, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Transparent, so only the content's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Set before the content is measured, because onMeasure reads mMaxHeight.
        setMaxHeight();

        View content = onCreateView();
        FrameLayout container = new FrameLayout(mContext) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The cast truncates: 1535.9 becomes 1535.
                int max = (int) mMaxHeight;
                int size = MeasureSpec.getSize(heightMeasureSpec);
                // An UNSPECIFIED spec, or one larger than max, becomes AT_MOST max; a smaller spec
                // is kept. Example: AT_MOST 2000 with max 1536 gives AT_MOST 1536.
                if (max > 0 && (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || size > max)) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        // The content's own layout params are copied so its width and height survive the wrapping;
        // without any, it wraps its content.
        ViewGroup.LayoutParams params = content.getLayoutParams();
        container.addView(content, params != null ? new FrameLayout.LayoutParams(params)
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(container);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every show, while onCreate runs once, so the content is refilled each
        // time.
        setUiBeforeShow();
    }

    /**
     * Wraps the view in a MaterialRippleLayout; clicks reach the listener with the view itself.
     */
    protected View materialRippleLayout(View view, View.OnClickListener listener) {
        return MaterialRippleLayout.wrap(view, listener);
    }
}
