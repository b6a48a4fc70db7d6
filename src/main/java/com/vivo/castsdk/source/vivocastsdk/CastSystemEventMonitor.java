/*
 * Thin SystemEventMonitor subclass that only hands the system event callback to the superclass
 * constructor.
 */
package com.vivo.castsdk.source.vivocastsdk;

import com.vivo.sdk.vivocastsdk.monitor.SystemEventMonitor;

import callback.SystemEventCallback;

public class CastSystemEventMonitor extends SystemEventMonitor {
    public CastSystemEventMonitor(SystemEventCallback mSystemEventListener){
        super(mSystemEventListener);
    }
}
