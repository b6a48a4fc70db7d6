package com.vivo.castsdk.source.vivocastsdk;

import com.vivo.sdk.vivocastsdk.monitor.SystemEventMonitor;

import castlistener.SystemEventListener;

/**
 * Adds nothing to SystemEventMonitor; the listener goes straight through.
 */
public class CastSystemEventMonitor extends SystemEventMonitor {
    public CastSystemEventMonitor(SystemEventListener mSystemEventListener){
        super(mSystemEventListener);
    }
}
