package com.vivo.upgradelibrary.common.log;

import android.util.Log;

/** Stand-in for the vendor upgrade SDK's log (not served): writes to the Android log. */
public final class Logger2 {
    private Logger2() {
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
