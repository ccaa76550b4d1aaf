/*
 * Draws a smile scaled to the smaller side of the view and turns it by an angle that a
 * ValueAnimator sweeps from 0 to 360 degrees once a second, with no end, until stopAnim. Each
 * frame stores the angle and invalidates, so onDraw paints the latest value. A second startAnim
 * while running does nothing, and stopAnim drops the animator, so the next start builds a fresh
 * one from 0.
 */
package com.solrotra.sdk.oversea.na.framework.view.loading;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Loading indicator: a white smile (a mouth arc and two eyes) that turns round while loading.
 */
public class LoadingSmileView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ValueAnimator animator;
    /**
     * After stopAnim the angle keeps its last value, so the smile stays at whatever tilt it had
     * reached.
     */
    private float angle;

    public LoadingSmileView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void startAnim() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a tenth of the size and the oval is inset by that much on each side, so
        // the round-capped stroke stays inside. For a 100 px view the stroke is 10 px and the oval
        // spans 10 to 90.
        float stroke = size / 10;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, size - stroke, size - stroke);
        canvas.save();
        // The pivot is the centre of the square drawing area; in a view that is not square, that
        // is the centre of its top-left square.
        canvas.rotate(angle, size / 2, size / 2);
        // Starting 20 degrees clockwise from three o'clock and sweeping 140 degrees ends at 160,
        // which places the arc on the lower half of the circle as the mouth.
        canvas.drawArc(oval, 20, 140, false, paint);
        // Each eye is a single point drawn with the round-capped stroke, one stroke wide, at 35%
        // and 65% across and 38% down.
        canvas.drawPoint(size * 0.35f, size * 0.38f, paint);
        canvas.drawPoint(size * 0.65f, size * 0.38f, paint);
        // Restoring undoes the rotation, so anything drawn on this canvas later is not turned.
        canvas.restore();
    }
}
