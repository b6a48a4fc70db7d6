package com.vivo.upnpserver.events;

/** Posted when a document push starts or stops. */
public class PushStateEvent {
    public final boolean pushing;

    public PushStateEvent(boolean pushing) {
        this.pushing = pushing;
    }
}
