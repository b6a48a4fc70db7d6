package com.vivo.upgradelibrary.common.log;

import android.util.Log;

/** Stand-in for the vendor upgrade SDK's upgrade log (not served): writes to the Android log. */
public final class UpgradeLog {
    private UpgradeLog() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
