/*
 * Puts a FrameLayout in a view's place in its parent and paints a translucent black rectangle over
 * or under that view while it is pressed. RippleBuilder.create makes the wrapper and copies the
 * builder's settings into it. It then moves the view inside at full size and puts the wrapper back
 * at the view's old index with the view's old layout params. wrap reuses a wrapper that is already
 * there, so calling it again does not nest wrappers. A press reaches the wrapper through
 * childDrawableStateChanged, which redraws it, and dispatchDraw decides whether the shade goes
 * before or after the children.
 */
package com.solrotra.sdk.oversea.na.framework.view.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wrapper that takes a view's place in its parent and shades it while it is pressed. Clicks set on
 * the wrapper are set on the wrapped view, so listeners still see the wrapped view's id.
 */
public class MaterialRippleLayout extends FrameLayout {

    /**
     * Shade paint. create replaces its alpha with rippleAlpha times 255, so 0.2 gives (int) (0.2 *
     * 255) = 51.
     */
    private final Paint paint = new Paint();
    /**
     * True paints the shade after the children, on top of them. False paints it first, so opaque
     * children hide it.
     */
    private boolean rippleOverlay;
    private boolean rippleHover;
    /**
     * Set only by RippleBuilder.create. setOnClickListener and drawHover use it without a null
     * check, so a wrapper made with the bare constructor must not reach them.
     */
    private View childView;

    public MaterialRippleLayout(Context context) {
        super(context);
        setWillNotDraw(false);
        paint.setColor(Color.BLACK);
        paint.setAlpha(51);
    }

    public static RippleBuilder on(View view) {
        return new RippleBuilder(view);
    }

    /**
     * Wraps the view (or reuses the wrapper it already sits in) and sets the listener on it.
     * Returns the wrapper, or null for a null view.
     */
    public static View wrap(View view, OnClickListener listener) {
        if (view == null) {
            return null;
        }
        // A view that already sits in a wrapper keeps it, so calling wrap again only swaps the
        // listener.
        MaterialRippleLayout ripple = view.getParent() instanceof MaterialRippleLayout
                ? (MaterialRippleLayout) view.getParent()
                : on(view).rippleOverlay(true).rippleAlpha(0.2f).create();
        ripple.setOnClickListener(listener);
        return ripple;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The listener goes on the wrapped view, so the wrapped view is the one that is clicked
        // and pressed.
        childView.setOnClickListener(listener);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Non-overlay draws the shade under the children and overlay draws it over them; only one
        // of the two drawHover calls runs per frame.
        if (!rippleOverlay) {
            drawHover(canvas);
        }
        super.dispatchDraw(canvas);
        if (rippleOverlay) {
            drawHover(canvas);
        }
    }

    private void drawHover(Canvas canvas) {
        // Shades only while hover is on and the wrapped view reports pressed.
        if (rippleHover && childView.isPressed()) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }

    @Override
    public void childDrawableStateChanged(View child) {
        super.childDrawableStateChanged(child);
        // Redraws on each drawable state change of the child, so the shade appears on press and
        // goes away on release.
        invalidate();
    }

    public static class RippleBuilder {
        private final View child;
        private boolean overlay;
        /**
         * Shading is on unless the caller turns it off.
         */
        private boolean hover = true;
        private float alpha = 0.2f;

        RippleBuilder(View child) {
            this.child = child;
        }

        public RippleBuilder rippleOverlay(boolean overlay) {
            this.overlay = overlay;
            return this;
        }

        public RippleBuilder rippleHover(boolean hover) {
            this.hover = hover;
            return this;
        }

        public RippleBuilder rippleAlpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        public MaterialRippleLayout create() {
            MaterialRippleLayout layout = new MaterialRippleLayout(child.getContext());
            layout.rippleOverlay = overlay;
            layout.rippleHover = hover;
            layout.paint.setAlpha((int) (alpha * 255));
            layout.childView = child;
            // The parent and layout params are read before the child is removed, so the wrapper
            // can take over its slot.
            ViewGroup parent = (ViewGroup) child.getParent();
            ViewGroup.LayoutParams params = child.getLayoutParams();
            int index = 0;
            if (parent != null) {
                index = parent.indexOfChild(child);
                // The child must leave its old parent first, because adding a view that still has
                // a parent throws IllegalStateException.
                parent.removeView(child);
            }
            // Inside the wrapper the child fills it, so the shaded rectangle covers the whole
            // child.
            layout.addView(child, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (parent != null) {
                // Same index and params as before, so a child at index 2 of its parent leaves the
                // wrapper at index 2 with the child's params. With no parent, the wrapper is
                // returned unattached.
                parent.addView(layout, index, params);
            }
            return layout;
        }
    }
}
