package com.vivo.httpdns.log;

import android.util.Log;

/** Stand-in for the HTTP-DNS SDK's logger: DEBUG is on for debug builds of the SDK, off here. */
public final class Logger2 {
    public static final boolean DEBUG = false;

    private Logger2() {
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
