package com.vivo.upnpserver.utils;

import android.util.Log;

/**
 * The app's logger. Every tag is written under the app's prefix. The one-letter names are the forms the
 * callers use: c/d/log/debug for debug, i/info for info, s/warn for warnings, e/error for errors, and
 * f/exception/logThrowable/errorWithCause for errors with their throwable. LogUtils, LogUtils2 and
 * Logger are this logger under the other names that callers use.
 */
public class Logger2 {
    private static final String PREFIX = "UpnpServer-";
    private static final String DEFAULT_TAG = "UpnpServer";

    protected Logger2() {
    }

    public static void debug(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void c(String tag, String msg) {
        debug(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    public static void logVerbose(String tag, String msg) {
        verbose(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(PREFIX + tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void warn(String msg) {
        warn(DEFAULT_TAG, msg);
    }

    public static void s(String tag, String msg) {
        warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        error(DEFAULT_TAG, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void h(String msg) {
        error(DEFAULT_TAG, msg);
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }

    public static void f(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }

    public static void errorWithCause(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }

    public static void exception(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }

    public static void logThrowable(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }
}
