/*
 * Builds the show transition for the minimize window. The background view's left or right edge
 * property, chosen by the target side, moves to 75 over 200 ms. At the same time the window's
 * alpha rises to 1 over 250 ms. Both play together, so the set ends after 250 ms; onEnd and
 * onCancel do nothing.
 */
package com.vivo.castmodule;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.vivo.castmodule.MinimizeAnimationSet.AnimationParams;
import com.vivo.castmodule.view.floatingball.view.MinimizeBgView;
import com.vivo.castmodule.view.floatingball.view.MinimizeWindowView;

public class MinimizeShowAnimator extends BaseTransitionAnimator {
    @Override
    protected Animator createAnimator(AnimationParams animationParams) {
        MinimizeWindowView minimizeWindowView = animationParams.view;
        MinimizeBgView minimizeBgView = minimizeWindowView.getMinimizeBgView();
        // createProperty receives the side name as given: LEFT maps to "left", and every other
        // side maps to "right".
        ObjectAnimator bgAnimator = ObjectAnimator.ofFloat(minimizeBgView, minimizeBgView.createProperty(
                animationParams.toSide == AnimationParams.Side.LEFT ? "left" : "right"), 75F);
        bgAnimator.setInterpolator(new PathInterpolator(0.25F, 0.1F, 0.25F, 1.0F));
        bgAnimator.setDuration(200L);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(minimizeWindowView, View.ALPHA, 1F);

        alphaAnimator.setInterpolator(new PathInterpolator(0.12F, 0.29F, 0.25F, 1.0F));
        alphaAnimator.setDuration(250L);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(bgAnimator, alphaAnimator);
        return animatorSet;
    }

    @Override
    public void onEnd(AnimationParams animationParams) {
    }

    @Override
    public void onCancel(AnimationParams animationParams) {
    }
}
