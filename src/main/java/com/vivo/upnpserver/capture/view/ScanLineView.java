/*
 * Draws a 3-pixel line that moves from the top of the view to the bottom every 2 seconds and
 * repeats while the animation runs. The animator writes a 0–1 fraction into position and asks for
 * a redraw, and onDraw turns that fraction into a y coordinate.
 */
package com.vivo.upnpserver.capture.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scan line that sweeps down the framing square while the scanner runs.
 */
public final class ScanLineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float position;
    private ValueAnimator animator;

    public ScanLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF42A5F5);
    }

    /**
     * Cancels any running animator first, so calling this again restarts the sweep instead of
     * running two animators at once.
     */
    public void startScanAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2000L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            position = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless animator when the view leaves the window, so it no longer updates a
        // detached view.
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fraction scales to the current height. For example, at 0.5 on a 400-pixel view the
        // line fills y 200 to 203.
        float y = position * getHeight();
        canvas.drawRect(0, y, getWidth(), y + 3, paint);
    }
}
