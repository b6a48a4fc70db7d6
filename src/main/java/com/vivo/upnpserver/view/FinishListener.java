package com.vivo.upnpserver.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Ends the connect animation: ticking stops and the connect listener hears of it.
 */
class FinishListener extends AnimatorListenerAdapter {
    private final ConnectIndicateLayout layout;

    FinishListener(ConnectIndicateLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        layout.stopTicking();
        if (layout.connectListener != null) {
            layout.connectListener.onConnectStop();
        }
    }
}
