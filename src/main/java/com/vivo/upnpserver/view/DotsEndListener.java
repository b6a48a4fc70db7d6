package com.vivo.upnpserver.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Once the top and bottom dots have moved apart, the arrows and dots tick until connected.
 */
class DotsEndListener extends AnimatorListenerAdapter {
    private final ConnectIndicateLayout layout;

    DotsEndListener(ConnectIndicateLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        layout.startTicking();
    }
}
