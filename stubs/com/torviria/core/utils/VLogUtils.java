// Stand-in for com.torviria.core.utils.VLogUtils (vendor UI library, not served): logs to android.util.Log.
package com.torviria.core.utils;

import android.util.Log;

public class VLogUtils {
    public static boolean sIsDebugOn = Log.isLoggable("torviria", Log.DEBUG);

    public static void d(String msg) {
        Log.d("torviria", msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
