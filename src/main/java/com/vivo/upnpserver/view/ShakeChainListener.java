/*
 * Starts the two dot animators it was given, each after getting the same interpolator, once the
 * animation it listens to ends, unless the layout's stopped flag is set. The layout, both
 * animators and the interpolator come from the constructor and are never reassigned.
 */
package com.vivo.upnpserver.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.animation.Interpolator;

/**
 * Chained to the last step of the status icon's shake: moves the top and bottom dots apart.
 */
class ShakeChainListener extends AnimatorListenerAdapter {
    private final ConnectIndicateLayout layout;
    private final ObjectAnimator topDotAnim;
    private final ObjectAnimator bottomDotAnim;
    private final Interpolator interpolator;

    ShakeChainListener(ConnectIndicateLayout layout, ObjectAnimator topDotAnim, ObjectAnimator bottomDotAnim,
            Interpolator interpolator) {
        this.layout = layout;
        this.topDotAnim = topDotAnim;
        this.bottomDotAnim = bottomDotAnim;
        this.interpolator = interpolator;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Checked at the end rather than the start, so a stop that arrives while the shake is
        // still running keeps the dots where they are.
        if (layout.stopped) {
            return;
        }
        topDotAnim.setInterpolator(interpolator);
        bottomDotAnim.setInterpolator(interpolator);
        topDotAnim.start();
        bottomDotAnim.start();
    }
}
