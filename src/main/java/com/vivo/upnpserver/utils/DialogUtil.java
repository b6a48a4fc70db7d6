package com.vivo.upnpserver.utils;

/**
 * {@link DialogUtils} under the name that some callers use.
 */
public final class DialogUtil extends DialogUtils {
    private DialogUtil() {
    }
}
