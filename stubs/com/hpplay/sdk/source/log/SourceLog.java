// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): its sender-side log, to logcat.
package com.hpplay.sdk.source.log;

import android.util.Log;

public final class SourceLog {
    private SourceLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, Throwable t) {
        Log.w(tag, t);
    }
}
