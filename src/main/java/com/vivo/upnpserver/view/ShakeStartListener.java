package com.vivo.upnpserver.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Tells the connect listener that connecting starts when the status icon's shake begins.
 */
class ShakeStartListener extends AnimatorListenerAdapter {
    private final ConnectIndicateLayout layout;

    ShakeStartListener(ConnectIndicateLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (layout.connectListener != null) {
            layout.connectListener.onConnectStart();
        }
    }
}
