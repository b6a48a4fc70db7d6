/*
 * Static helpers that forward debug and error messages, with an optional throwable, to Android's
 * Log. Each tag gets a fixed prefix, and nothing is logged while the enabled flag is false.
 */
package velnotro.util;

import android.util.Log;

public class Logger2 {
    private static boolean enabled = true;

    public static void logDebug(String tag, String message) {
        if (enabled) {
            Log.d("Car-_-L_" + tag, message);
        }
    }

    public static void logError(String tag, String message) {
        if (enabled) {
            Log.e("Car-_-L_" + tag, message);
        }
    }

    public static void logErrorWithThrowable(String tag, String message, Throwable throwable) {
        if (enabled) {
            Log.e("Car-_-L_" + tag, message, throwable);
        }
    }
}
