// Stand-in for com.airbnb.lottie.LottieAnimationView (Lottie library, not served on Maven Central; an animation
// renderer): an ImageView that runs its composition's timeline, tells the update listeners, and draws no
// animation frames. Minified names: g addAnimatorUpdateListener, i cancelAnimation, p isAnimating,
// u playAnimation, v resumeAnimation.
package com.airbnb.lottie;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private LottieComposition composition;

    public LottieAnimationView(Context context) {
        super(context);
    }

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setComposition(LottieComposition composition) {
        this.composition = composition;
        animator.setDuration(composition == null ? 0 : composition.getDuration());
    }

    /** No frames are drawn, so the images, the safe mode and the render mode don't matter. */
    public void setImageAssetsFolder(String folder) {
    }

    public void setSafeMode(boolean safeMode) {
    }

    public void setRenderMode(RenderMode mode) {
    }

    public void g(ValueAnimator.AnimatorUpdateListener listener) {
        animator.addUpdateListener(listener);
    }

    public void i() {
        animator.cancel();
    }

    public boolean p() {
        return animator.isRunning();
    }

    public void u() {
        if (composition != null) {
            animator.start();
        }
    }

    public void v() {
        if (animator.isPaused()) {
            animator.resume();
        } else if (!animator.isRunning()) {
            u();
        }
    }
}
