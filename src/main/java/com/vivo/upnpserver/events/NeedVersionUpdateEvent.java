package com.vivo.upnpserver.events;

/** Posted when a newer version of the app is available. */
public class NeedVersionUpdateEvent {
    public final boolean needUpdate;

    public NeedVersionUpdateEvent(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }
}
