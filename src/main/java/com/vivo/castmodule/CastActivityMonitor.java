/*
 * Adds nothing to ActivityMonitor; its constructor only passes the ActivityMonitorCallback to the
 * superclass.
 */
package com.vivo.castmodule;

import com.vivo.sdk.vivocastsdk.monitor.ActivityMonitor;

import callback.ActivityMonitorCallback;

public class CastActivityMonitor extends ActivityMonitor {
    public CastActivityMonitor(ActivityMonitorCallback callback) {
        super(callback);
    }
}
