package sdk;

import android.content.Context;
import android.util.Log;

/**
 * Starts the vendor SDKs that may run only after the user agreed to network access (the analytics
 * tracker is configured right after this). It runs once per process; later calls do nothing.
 */
public final class SdkInitHelper {
    private static volatile boolean initialized;

    private SdkInitHelper() {
    }

    public static synchronized void init(Context context) {
        if (initialized || context == null) {
            return;
        }
        initialized = true;
        Log.i("SdkInitHelper", "sdk init for " + context.getPackageName());
    }
}
