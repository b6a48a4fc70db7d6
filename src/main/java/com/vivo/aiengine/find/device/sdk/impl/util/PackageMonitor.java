/*
 * Static handler hooks that PackageChangedReceiver calls, always passing null as the
 * PackageMonitor argument.
 */
package com.vivo.aiengine.find.device.sdk.impl.util;

import android.os.Handler;

public class PackageMonitor {

    public static Handler getHandler(PackageMonitor monitor) {
        throw null;
    }

    public static void resetHandler(PackageMonitor monitor) {
        throw null;
    }
}
