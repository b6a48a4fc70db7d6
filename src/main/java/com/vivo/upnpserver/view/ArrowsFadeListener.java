package com.vivo.upnpserver.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Brings the arrows back in once the check icon is shown.
 */
class ArrowsFadeListener extends AnimatorListenerAdapter {
    private final ConnectIndicateLayout layout;

    ArrowsFadeListener(ConnectIndicateLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        layout.fadeInArrows();
    }
}
