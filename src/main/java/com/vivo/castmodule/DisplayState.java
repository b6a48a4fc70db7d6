/*
 * Mutable holder for one display's values, filled in through its setters. getCrop, getMaxSize and
 * isBackground return the bounds, orientation and enabled fields under other names.
 */
package com.vivo.castmodule;

import android.graphics.Rect;

public class DisplayState {
    private int orientation;
    /**
     * Starts false, so isBackground() reports false until setEnabled(true) is called.
     */
    private boolean enabled = false;
    private boolean visible;
    private int density;
    private Rect bounds;

    public Rect getBounds() {
        return this.bounds;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public Rect getCrop() {
        return getBounds();
    }

    /** ScreenCaptureManager.generateDevice stores the session's max size through setOrientation. */
    public int getMaxSize() {
        return getOrientation();
    }

    /** Set (setEnabled) when drag and drop is on, which Device.isBackground reports. */
    public boolean isBackground() {
        return isEnabled();
    }

    public void setDensity(int density) {
        this.density = density;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
