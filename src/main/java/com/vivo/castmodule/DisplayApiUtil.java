package com.vivo.castmodule;

import android.content.ComponentName;
import android.view.KeyEvent;
import android.view.MotionEvent;

import vivo.cast.api.DisplayApi;

/**
 * The cast module's calls into the system's display cast API (vivo.cast.api.DisplayApi): input
 * into a display, its focused app, moving apps between displays and registering cast displays.
 */
public final class DisplayApiUtil {
    private DisplayApiUtil() {
    }

    public static boolean handleMotionEvent(int displayId, MotionEvent event) {
        return DisplayApi.dispatchTouchEvent(displayId, event);
    }

    public static boolean handleKeyEvent(int displayId, KeyEvent event) {
        return DisplayApi.dispatchKeyEvent(displayId, event);
    }

    /** The app that has focus on the display. */
    public static ComponentName getForegroundApp(int displayId) {
        return DisplayApi.getFocusedComponent(displayId);
    }

    /** Moves the package's task from one display to the other. */
    public static boolean moveAppToDisplay(int fromDisplayId, int toDisplayId, boolean enabled, boolean force,
                                           String packageName) {
        return DisplayApi.setDisplayState(fromDisplayId, toDisplayId, enabled, force, packageName);
    }

    /** Registers a cast display of the package under its name; gives the display's id. */
    public static int registerVirtualDisplay(String packageName, String name, int flags) {
        return DisplayApi.getDisplayValue(packageName, name, flags);
    }
}
