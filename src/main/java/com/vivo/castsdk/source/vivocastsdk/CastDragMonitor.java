/*
 * Thin DragMonitor subclass that only hands the drag callback to the superclass constructor.
 */
package com.vivo.castsdk.source.vivocastsdk;

import com.vivo.sdk.vivocastsdk.monitor.DragMonitor;

import callback.DragMonitorCallback;

public class CastDragMonitor extends DragMonitor {
    public CastDragMonitor(DragMonitorCallback mDragListener){
        super(mDragListener);
    }
}
