/*
 * Thin ActivityMonitor subclass that only passes the page callback to the superclass constructor.
 */
package com.vivo.castsdk.source.vivocastsdk;

import com.vivo.sdk.vivocastsdk.monitor.ActivityMonitor;

import callback.ActivityMonitorCallback;

public class CastActivityMonitor extends ActivityMonitor {
    public CastActivityMonitor(ActivityMonitorCallback mPageListener){
        super(mPageListener);
    }
}
