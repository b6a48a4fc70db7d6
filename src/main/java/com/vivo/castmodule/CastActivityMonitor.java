package com.vivo.castmodule;

import com.vivo.sdk.vivocastsdk.monitor.ActivityMonitor;

/**
 * Adds nothing to ActivityMonitor; the callback goes straight to the superclass constructor.
 */
public class CastActivityMonitor extends ActivityMonitor {
    public CastActivityMonitor(CastMonitorCallbacks.ActivityMonitorCallback callback) {
        super(callback);
    }
}
