/*
 * Builds UI animations: each call returns a new, unstarted animator that the caller can configure
 * further and must start. getInstance hands out one shared factory, created lazily through a
 * holder class. The factory keeps no state, so its methods can be called in any order. Most
 * methods return a ValueAnimator that only moves a fraction from 0 to 1 over a fixed duration and
 * curve, and the caller adds an update listener to use it. The image and layout variants attach a
 * listener that writes the animated value to the view's alpha. The two slide methods return view
 * TranslateAnimations instead.
 */
package com.vivo.castmodule;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class AnimatorFactory {

    private AnimatorFactory() {

    }

    /**
     * The JVM initializes INSTANCE only when getInstance first touches this holder, so the factory
     * is created lazily and once, with class-initialization locking making it thread-safe without
     * synchronized.
     */
    private abstract static class SingletonHolder {
        private static final AnimatorFactory INSTANCE = new AnimatorFactory();
    }

    public static AnimatorFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // 300ms, Cubic(0.4,0,0.44,0.99)
    public Animator createFadeInAnimator() {
        // Animates a bare 0 to 1 fraction with no target and no listener, so nothing changes on
        // screen until the caller adds an update listener and calls start().
        ValueAnimator va = new ValueAnimator();
        va.setFloatValues(0f, 1f);
        va.setInterpolator(new PathInterpolator(0.4f, 0f, 0.44f, 0.99f));
        va.setDuration(300);
        return va;
    }

    // 500ms, Cubic(0.28,0.4,0.2,1)
    public ValueAnimator createExpandAnimator() {
        // Shares its curve and 500 ms duration with createCollapseAnimator, createPulseAnimator,
        // createBounceAnimator and createBlinkAnimator; each of the five returns a fresh animator
        // with identical settings.
        ValueAnimator va = new ValueAnimator();
        va.setFloatValues(0f, 1f);
        va.setInterpolator(new PathInterpolator(0.28f, 0.4f, 0.2f, 1f));
        va.setDuration(500);
        return va;
    }

    // 500ms, Cubic(0.28,0.4,0.2,1)
    public Animator createCollapseAnimator() {
        // The fraction still rises from 0 to 1 here, so any shrinking must come from how the
        // caller maps the value.
        ValueAnimator va = new ValueAnimator();
        va.setFloatValues(0f, 1f);
        va.setInterpolator(new PathInterpolator(0.28f, 0.4f, 0.2f, 1f));
        va.setDuration(500);
        return va;
    }

    // 350ms, PathInterpolator(0.25,0.15,0.25,1)
    public ValueAnimator createSlideFadeAnimator() {
        // Runs 350 ms on its own curve; like the other bare animators it carries no listener.
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setFloatValues(0f, 1f);
        valueAnimator.setInterpolator(new PathInterpolator(0.25f, 0.15f, 0.25f, 1f));
        valueAnimator.setDuration(350L);
        return valueAnimator;
    }

    // 300ms, Cubic(0.4,0.0,0.44,0.99)
    public Animator createQuickFadeInAnimator() {
        // Identical in values, curve and duration to createFadeInAnimator.
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setFloatValues(0f, 1f);
        valueAnimator.setInterpolator(new PathInterpolator(0.4f, 0f, 0.44f, 0.99f));
        valueAnimator.setDuration(300L);
        return valueAnimator;
    }

    public Animation createSlideDownAnimation() {
        // -400.0F / 2.0F is -200; the four-float TranslateAnimation constructor takes absolute
        // pixel deltas, so the view starts 200 px above its layout position and moves down to it
        // over 300 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0F, 0.0F, -400.0F / 2.0F, 0.0F);
        translateAnimation.setInterpolator(new PathInterpolator(0.25F, 0.1F, 0.25F, 1.0F));
        translateAnimation.setDuration(300L);
        return translateAnimation;
    }

    public Animation createSlideUpAnimation() {
        // Moves from the layout position to 200 px above it; fillAfter is not set, so once the
        // animation ends the view is drawn back in place unless the caller hides or moves it.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -400.0F / 2.0F);
        translateAnimation.setInterpolator(new PathInterpolator(0.28F, 0.4F, 0.2F, 1.0F));
        translateAnimation.setDuration(300L);
        return translateAnimation;
    }

    public ValueAnimator createImageAlphaAnimator(ImageView imageView, float startAlpha, float endAlpha) {
        ValueAnimator valueAnimator = new ValueAnimator();
        // Runs from startAlpha to endAlpha as given, so one method serves fading in (0f, 1f) and
        // fading out (1f, 0f), over 217 ms.
        valueAnimator.setFloatValues(startAlpha, endAlpha);
        valueAnimator.setInterpolator(new PathInterpolator(0.33F, 0.0F, 0.67F, 1.0F));
        valueAnimator.setDuration(217L);
        valueAnimator.addUpdateListener(animation -> setImageAlpha(imageView, animation));
        return valueAnimator;
    }

    private static void setImageAlpha(ImageView imageView, ValueAnimator valueAnimator) {
        // The cast to Float holds because the animator's values were set with setFloatValues,
        // which makes getAnimatedValue return a Float.
        imageView.setAlpha((Float) valueAnimator.getAnimatedValue());
    }

    public ValueAnimator createLayoutFadeInAnimator(RelativeLayout rl) {
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setFloatValues(0, 1f);
        valueAnimator.setInterpolator(new PathInterpolator(0.33F, 0.0F, 0.67F, 1.0F));
        valueAnimator.setDuration(150L);
        // Each frame writes the value to the layout's alpha, so the caller only needs to call
        // start() for a 150 ms fade-in.
        valueAnimator.addUpdateListener(animation -> applyLayoutAlpha(rl, animation));
        return valueAnimator;
    }

    public Animator createPulseAnimator() {
        ValueAnimator msgPulseAnimator = new ValueAnimator();
        msgPulseAnimator.setFloatValues(0f, 1f);
        msgPulseAnimator.setInterpolator(new PathInterpolator(0.28f, 0.4f, 0.2f, 1f));
        msgPulseAnimator.setDuration(500);
        return msgPulseAnimator;
    }

    public Animator createBounceAnimator() {
        ValueAnimator alphaAnimator = new ValueAnimator();
        alphaAnimator.setFloatValues(0, 1f);
        alphaAnimator.setInterpolator(new PathInterpolator(0.28f, 0.4f, 0.2f, 1f));
        alphaAnimator.setDuration(500);
        return alphaAnimator;
    }

    public Animator createBlinkAnimator() {
        ValueAnimator alphaAnimator = new ValueAnimator();
        alphaAnimator.setFloatValues(0, 1f);
        alphaAnimator.setInterpolator(new PathInterpolator(0.28f, 0.4f, 0.2f, 1f));
        alphaAnimator.setDuration(500);
        return alphaAnimator;
    }

    private static void applyLayoutAlpha(RelativeLayout rl, ValueAnimator valueAnimator) {
        // Same body as setLayoutAlpha; the Float cast relies on the float values set in
        // createLayoutFadeInAnimator.
        rl.setAlpha((Float) valueAnimator.getAnimatedValue());
    }

    // 83ms, Linear
    public ValueAnimator createLayoutFadeOutAnimator(RelativeLayout rl) {
        ValueAnimator valueAnimator = new ValueAnimator();
        // Runs 1 to 0 on a linear curve, so halfway through the 83 ms, at 41.5 ms, alpha is 0.5.
        valueAnimator.setFloatValues(1f, 0f);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(83);
        valueAnimator.addUpdateListener(animation -> setLayoutAlpha(rl, animation));
        return valueAnimator;
    }

    private static void setLayoutAlpha(RelativeLayout rl, ValueAnimator valueAnimator) {
        rl.setAlpha((Float) valueAnimator.getAnimatedValue());
    }
}
