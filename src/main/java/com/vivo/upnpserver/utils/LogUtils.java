package com.vivo.upnpserver.utils;

/**
 * The app's logger under the name that some callers use; see {@link Logger2}.
 */
public final class LogUtils extends Logger2 {
    private LogUtils() {
    }
}
