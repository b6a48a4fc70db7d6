package com.vivo.connect.logger;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import vivo.util.VLog;

/**
 * Wrapper of {@link VLog} that prepends a common tag prefix and filters by log level,
 * so you don't have to specify the full TAG every time.
 */
public class EasyLog {

    @IntDef({Log.DEBUG, Log.INFO, Log.ERROR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LogLevel2 {
    }

    /**
     * An empty prefix leaves tags unchanged.
     */
    private static String tagPrefix = "";

    /**
     * This starts at 0, below Log.DEBUG, so every level is logged until setLogLevel is called.
     */
    private static @LogLevel2 int logLevel;

    public static void setTagPrefix(@NonNull String tagPrefix) {
        // A null or empty prefix is stored as "" so the concatenation never inserts the text
        // "null".
        EasyLog.tagPrefix = TextUtils.isEmpty(tagPrefix) ? "" : tagPrefix;
    }

    public static void setLogLevel(@LogLevel2 int level) {
        logLevel = level;
    }

    /**
     * @see VLog#d(String, String)
     */
    public static void debug(@NonNull String tag, String msg) {
        // A message is logged only when its level is at or above logLevel. For example, logLevel =
        // Log.INFO drops debug output but keeps info and error.
        if (logLevel <= Log.DEBUG) {
            VLog.d(tagPrefix + tag, msg);
        }
    }

    /**
     * @see VLog#i(String, String)
     */
    public static void info(String tag, String msg) {
        if (logLevel <= Log.INFO) {
            VLog.i(tagPrefix + tag, msg);
        }
    }

    /**
     * @see VLog#e(String, String)
     */
    public static void error(String tag, String msg) {
        if (logLevel <= Log.ERROR) {
            VLog.e(tagPrefix + tag, msg);
        }
    }

    // The short names are the forms the callers use; each hands on to a method above.
    public static void a(String tag, String msg) { info(tag, msg); }
    public static void b(String tag, String msg) { error(tag, msg); }
    public static void c(String tag, String msg) { debug(tag, msg); }
    public static void d(@LogLevel2 int level) { setLogLevel(level); }
    public static void e(@NonNull String prefix) { setTagPrefix(prefix); }
}
