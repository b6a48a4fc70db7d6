// Stand-in for com.vivo.tipshelper.util.common.SLog (vendor Tips SDK, not served): logs to android.util.Log.
package com.vivo.tipshelper.util.common;

import android.util.Log;

public class SLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
