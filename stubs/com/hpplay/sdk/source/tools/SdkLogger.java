// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): its log helper, to logcat.
package com.hpplay.sdk.source.tools;

import android.util.Log;

public class SdkLogger {
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
