package com.vivo.upnpserver.view;

import android.animation.ValueAnimator;

/**
 * Draws the pairs together: the animated value (0 to gap) is their offset.
 */
class LineUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final ConnectDotsView view;

    LineUpdateListener(ConnectDotsView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.offset = (Integer) animation.getAnimatedValue();
        view.invalidate();
    }
}
