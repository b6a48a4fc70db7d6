package com.vivo.upnpserver.view;

import android.animation.ValueAnimator;

/**
 * Fades the dots in: the animated value (0 to 255) is their alpha.
 */
class FadeInUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final ConnectDotsView view;

    FadeInUpdateListener(ConnectDotsView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.alpha = (Integer) animation.getAnimatedValue();
        view.invalidate();
    }
}
