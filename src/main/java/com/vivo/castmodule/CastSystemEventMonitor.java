/*
 * Thin subclass that passes the given callback to SystemEventMonitor and adds no behavior of its
 * own.
 */
package com.vivo.castmodule;

import com.vivo.sdk.vivocastsdk.monitor.SystemEventMonitor;

import callback.SystemEventCallback;

public class CastSystemEventMonitor extends SystemEventMonitor {
    public CastSystemEventMonitor(SystemEventCallback systemEventCallback) {
        super(systemEventCallback);
    }

}
