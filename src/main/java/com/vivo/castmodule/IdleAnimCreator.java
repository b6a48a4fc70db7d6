/*
 * Builds the idle animation for the minimized floating window: it slides the window sideways until
 * only a handle strip stays on screen, and fades it to half opacity over 400 ms. createAnimator
 * computes and stores targetX. onEnd then syncs the floating ball bounds with the window's actual
 * position and, if the window did not land on targetX, runs a second 400 ms slide to it.
 */
package com.vivo.castmodule;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.vivo.castmodule.view.floatingball.view.MinimizeWindowView;
import com.vivo.easy.logger.EasyLog;

import java.util.Optional;

public class IdleAnimCreator extends BaseTransitionAnimator {
    /**
     * Set by createAnimator and read by onEnd, so createAnimator must run first.
     */
    private int targetX;

    @Override
    public void onEnd(MinimizeAnimationSet.AnimationParams params) {
        super.onEnd(params);
        MinimizeWindowView minimizeWindowView = params.view;
        final int curX = minimizeWindowView.getWindowParams().x;
        final int curY = minimizeWindowView.getWindowParams().y;
        // The floating ball view is used here without a null check, unlike in createAnimator.
        FloatingBallManager.getInstance().getFloatingBallView().updateBoundPosition(new Point(curX, curY));
        EasyLog.info("IdleAnimCreator", "WindowLp.x : " + curX + "WindowLp.y : " + curY + " ,targetX : " + targetX);
        // Catches the case where the window ended somewhere other than the computed target, for
        // example after the target changed mid-animation.
        if (curX != targetX) {
            EasyLog.info("IdleAnimCreator", "updateMinimizeWindowLp");
            //position anim
            ObjectAnimator positionAnimator = ObjectAnimator.ofInt(
                    minimizeWindowView, minimizeWindowView.createPositionProperty("x"), targetX);
            positionAnimator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1));
            positionAnimator.setDuration(400L);
            positionAnimator.start();
        }
    }

    @Override
    public Animator createAnimator(final MinimizeAnimationSet.AnimationParams params) {
        MinimizeWindowView minimizeWindowView = params.view;
        int handleWidth = minimizeWindowView.getContext().getResources().getDimensionPixelSize(R.dimen.freeform_minimized_float_icon_window_idle_width);
        Point screenSize = new Point();
        Optional.ofNullable(FloatingBallManager.getInstance().getFloatingBallView()).ifPresent(it -> it.fillScreenSize(screenSize));
        // On the left the window is pushed off-screen leaving handleWidth visible: width 200 and
        // handle 24 give x = -176; on the right, screen width 1080 gives 1056. With no floating
        // ball view, screenSize stays 0, so a right-side target becomes -handleWidth.
        targetX = params.toSide == MinimizeAnimationSet.AnimationParams.Side.LEFT ? handleWidth - minimizeWindowView.getMeasuredWidth() : screenSize.x - handleWidth;
        ObjectAnimator positionAnimator = ObjectAnimator.ofInt(
                minimizeWindowView, minimizeWindowView.createPositionProperty("x"), targetX);

        // alpha animator
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(minimizeWindowView, View.ALPHA, 1.0f, 0.5f);
        AnimatorSet idleAnimator = new AnimatorSet();
        idleAnimator.playTogether(positionAnimator, alphaAnimator);
        // The interpolator and duration set on the AnimatorSet apply to both child animators.
        idleAnimator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1));
        idleAnimator.setDuration(400L);
        return idleAnimator;
    }
}
