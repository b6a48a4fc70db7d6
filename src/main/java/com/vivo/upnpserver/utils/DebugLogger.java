package com.vivo.upnpserver.utils;

/**
 * {@link LogBufferUtils} under the name that some callers use; log/debug write to logcat through
 * {@link Logger2}.
 */
public final class DebugLogger extends LogBufferUtils {
    private DebugLogger() {
    }

    public static void log(String tag, String msg) {
        Logger2.debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Logger2.debug(tag, msg);
    }
}
