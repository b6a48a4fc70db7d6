package com.vivo.castsdk.sdk.common.utils;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManagerGlobal;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import com.vivo.castsdk.sdk.common.gson.Size;

/**
 * Reads the screen and system-setting state that casting depends on: the real screen size, the
 * orientation, and the vivo navigation-gesture and multi-task settings.
 */
public final class GetSystemPropertiesUtils {

    /**
     * Cached Settings.System "vivo_multi_task_mode", kept up to date by the settings observer;
     * -1 while unknown.
     */
    public static volatile int VIVO_MULTI_TASK_MODE_VALUE = -1;

    private GetSystemPropertiesUtils() {
    }

    /** The full size of the default display in pixels, system bars included. */
    public static Size getScreenRealSize(Context context) {
        // Without a context (the cast module not set up) the default display is read from the system.
        Display display = context != null
                ? ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                : DisplayManagerGlobal.getInstance().getRealDisplay(Display.DEFAULT_DISPLAY);
        Point point = new Point();
        display.getRealSize(point);
        return new Size(point.x, point.y);
    }

    /** Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2) of the current configuration. */
    public static int getOrientationFromDisplay(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static boolean navigationGestureEnabled(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "navigation_gesture_on", 0) != 0;
    }

    public static boolean isVivoMultiTaskModeEnabled(Context context) {
        if (VIVO_MULTI_TASK_MODE_VALUE != -1) {
            return VIVO_MULTI_TASK_MODE_VALUE == 1;
        }
        return Settings.System.getInt(context.getContentResolver(), "vivo_multi_task_mode", 0) == 1;
    }
}
