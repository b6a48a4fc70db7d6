// Stand-in for com.airbnb.lottie.LottieDrawable (Lottie library, not served): runs its composition's timeline
// (r0 play, q0/u0 frame update while running) and draws nothing.
package com.airbnb.lottie;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class LottieDrawable extends Drawable {
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private LottieComposition composition;

    public void setComposition(LottieComposition composition) {
        this.composition = composition;
        if (composition != null) {
            animator.setDuration(composition.getDuration());
        }
    }

    public boolean isRunning() {
        return animator.isRunning();
    }

    /** playAnimation */
    public void r0() {
        if (composition != null) {
            animator.start();
        }
    }

    /** frame update */
    public void q0() {
        invalidateSelf();
    }

    /** frame update */
    public void u0() {
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
