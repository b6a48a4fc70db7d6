/*
 * Adds nothing to DragMonitor; its constructor only passes the DragMonitorCallback to the
 * superclass.
 */
package com.vivo.castmodule;

import com.vivo.sdk.vivocastsdk.monitor.DragMonitor;

import callback.DragMonitorCallback;

public class CastDragMonitor extends DragMonitor {

    public CastDragMonitor(DragMonitorCallback callback) {
        super(callback);
    }
}
