package com.vivo.upnpserver.view;

/**
 * Posted by {@link BounceScrollView#disableBounceDelayed()}: puts a dragged child back at its saved
 * rest position once the bounce is off.
 */
class ResetPositionRunnable implements Runnable {
    private final BounceScrollView view;

    ResetPositionRunnable(BounceScrollView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.content != null && !view.originalRect.isEmpty()) {
            view.resetPosition2();
        }
    }
}
