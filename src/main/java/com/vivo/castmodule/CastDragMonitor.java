package com.vivo.castmodule;

import com.vivo.sdk.vivocastsdk.monitor.DragMonitor;

/**
 * Adds nothing to DragMonitor; the callback goes unchanged to the superclass constructor.
 */
public class CastDragMonitor extends DragMonitor {

    public CastDragMonitor(CastMonitorCallbacks.DragMonitorCallback callback) {
        super(callback);
    }
}
