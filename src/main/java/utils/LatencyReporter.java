package utils;

import android.util.Log;

/**
 * Log of the clock guide's steps.
 */
public final class LatencyReporter {
    private static final String TAG = "VClockGuide";

    private LatencyReporter() {
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
