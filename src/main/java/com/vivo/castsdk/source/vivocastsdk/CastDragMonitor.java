package com.vivo.castsdk.source.vivocastsdk;

import com.vivo.sdk.vivocastsdk.monitor.DragMonitor;

import castlistener.DragListener;

/**
 * Adds nothing to DragMonitor; the drag listener goes straight through.
 */
public class CastDragMonitor extends DragMonitor {
    public CastDragMonitor(DragListener mDragListener){
        super(mDragListener);
    }
}
