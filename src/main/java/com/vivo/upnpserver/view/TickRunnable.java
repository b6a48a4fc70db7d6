package com.vivo.upnpserver.view;

/**
 * One tick of {@link ConnectIndicateLayout}'s timer, run on the layout's handler thread: the dots
 * replay their animation and the arrows play their set (1250 ms of each 1260 ms period).
 */
class TickRunnable implements Runnable {
    private final ConnectIndicateLayout layout;

    TickRunnable(ConnectIndicateLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        if (layout.stopped) {
            return;
        }
        if (layout.dotsView != null) {
            layout.dotsView.startAnimations();
        }
        layout.playArrowAnimation();
    }
}
