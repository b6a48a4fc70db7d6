// Stand-in for com.vivo.widget.hover.utils.LogUtils (the vendor hover-pointer library, not served): logcat under one tag.
package com.vivo.widget.hover.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "HoverEffect";

    public static boolean debugable() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String msg) {
        if (debugable()) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
