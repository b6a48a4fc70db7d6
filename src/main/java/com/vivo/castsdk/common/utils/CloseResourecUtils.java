/*
 * Closes a Closeable when one is given and turns an IOException into a warning log, so cleanup
 * code need not catch it.
 */
package com.vivo.castsdk.common.utils;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams and channels, logging instead of throwing.
 */
public final class CloseResourecUtils {
    private CloseResourecUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // Only IOException is caught; runtime exceptions from close still reach the caller.
            Log.w("CloseResourecUtils", "closeQuietly: " + e.getMessage());
        }
    }
}
