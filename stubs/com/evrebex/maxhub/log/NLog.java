// Stand-in for com.evrebex.maxhub.log.NLog (the MaxHub SDK's logging library, not served): the short
// forms RLog calls, written to android.util.Log under the base tag, from the chosen level up.
package com.evrebex.maxhub.log;

import android.util.Log;

public final class NLog {
    public enum MODE { SIMPLE, FULL }

    private static volatile String baseTag = "NLog";
    private static volatile int level = Log.DEBUG;

    private NLog() {
    }

    /** Sets the mode and the log folder; this stand-in writes to logcat only. */
    public static void l(MODE mode, String path) {
    }

    public static void o(int logLevel) {
        level = logLevel;
    }

    public static void n(String tag) {
        baseTag = tag;
    }

    private static void log(int priority, String tag, String msg, Throwable tr) {
        if (priority < level) {
            return;
        }
        String text = tr == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(tr);
        Log.println(priority, tag == null ? baseTag : tag, text);
    }

    public static void q(String msg) {
        log(Log.VERBOSE, null, msg, null);
    }

    public static void c(String msg) {
        log(Log.DEBUG, null, msg, null);
    }

    public static void j(String msg) {
        log(Log.INFO, null, msg, null);
    }

    public static void s(String msg) {
        log(Log.WARN, null, msg, null);
    }

    public static void g(String msg) {
        log(Log.ERROR, null, msg, null);
    }

    public static void h(Throwable tr, String msg) {
        log(Log.ERROR, null, msg, tr);
    }

    public static void p(String tag, String msg) {
        log(Log.VERBOSE, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void r(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void f(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(Log.DEBUG, tag, msg, tr);
    }

    public static void r(String tag, String msg, Throwable tr) {
        log(Log.WARN, tag, msg, tr);
    }

    public static void f(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg, tr);
    }
}
