/*
 * Writes animation messages to Android's debug log; the private constructor prevents instances.
 */
package animutil;

import android.util.Log;

/**
 * Log of the animations.
 */
public final class AnimationLogger {
    private AnimationLogger() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
