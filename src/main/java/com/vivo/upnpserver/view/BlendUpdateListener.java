package com.vivo.upnpserver.view;

import android.animation.ValueAnimator;

/**
 * Blends the dots' colour from the primary to the secondary colour in 20 steps.
 */
class BlendUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final ConnectDotsView view;

    BlendUpdateListener(ConnectDotsView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.currentColor = view.blendColor(view.colorPrimary, view.colorSecondary,
                (Integer) animation.getAnimatedValue());
        view.dotPaint.setColor(view.currentColor);
        view.invalidate();
    }
}
