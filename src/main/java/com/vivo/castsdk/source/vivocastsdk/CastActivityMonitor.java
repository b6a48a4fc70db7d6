package com.vivo.castsdk.source.vivocastsdk;

import com.vivo.sdk.vivocastsdk.monitor.ActivityMonitor;

import castlistener.PageListener;

/**
 * Adds nothing to ActivityMonitor; the page listener goes straight through.
 */
public class CastActivityMonitor extends ActivityMonitor {
    public CastActivityMonitor(PageListener mPageListener){
        super(mPageListener);
    }
}
