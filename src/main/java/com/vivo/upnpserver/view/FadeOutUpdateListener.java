package com.vivo.upnpserver.view;

import android.animation.ValueAnimator;

/**
 * Fades the dots out: the animated value (255 to 0) is their alpha.
 */
class FadeOutUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final ConnectDotsView view;

    FadeOutUpdateListener(ConnectDotsView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.alpha = (Integer) animation.getAnimatedValue();
        view.invalidate();
    }
}
