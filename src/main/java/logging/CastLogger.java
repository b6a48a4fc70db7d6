package logging;

import android.util.Log;

/**
 * Log entry of the cast wrappers; writes to the Android log at info level.
 */
public final class CastLogger {
    private CastLogger() {
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
