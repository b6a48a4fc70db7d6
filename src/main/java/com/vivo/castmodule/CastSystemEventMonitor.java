package com.vivo.castmodule;

import com.vivo.sdk.vivocastsdk.monitor.SystemEventMonitor;

/**
 * Passes the callback to SystemEventMonitor and adds no behaviour.
 */
public class CastSystemEventMonitor extends SystemEventMonitor {
    public CastSystemEventMonitor(SystemEventManager.SystemEventCallback systemEventCallback) {
        super(systemEventCallback);
    }

}
