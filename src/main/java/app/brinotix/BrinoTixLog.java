/*
 * Static logging front end that puts one shared prefix on every tag and passes the call to VLog at
 * verbose, info or error level. One static flag, changed through setDebugEnabled, gates only the
 * debug method; the other methods do not check it.
 */
package app.brinotix;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import vivo.util.VLog;

public class BrinoTixLog {
    private static String tagPrefix = "brinotix_-_";
    private static boolean debugEnabled = false;

    public static void debug(@NonNull String tag, String msg) {
        if (debugEnabled) {
            VLog.v(tagPrefix + tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        VLog.e(tagPrefix + tag, msg);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable tr) {
        // Nothing is logged when the tag is empty, or when the message is empty and no throwable
        // is given either.
        if (!TextUtils.isEmpty(tag) && (!TextUtils.isEmpty(msg) || tr != null)) {
            VLog.e(tagPrefix + tag, msg, tr);
        }
    }

    public static void info(@NonNull String tag, String msg) {
        VLog.i(tagPrefix + tag, msg);
    }

    public static void setDebugEnabled(boolean debug) {
        debugEnabled = debug;
        // The prefix is passed as the tag, and verbose adds the prefix again, so it appears twice
        // in the logged tag.
        verbose(tagPrefix, "setIsDebug :" + debug);
    }

    public static void verbose(@NonNull String tag, String msg) {
        VLog.v(tagPrefix + tag, msg);
    }
}
