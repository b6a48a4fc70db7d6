package com.vivo.upnpserver.events;

/** Posted when media sharing starts or stops. */
public class MediaShareStateEvent {
    public final boolean sharing;

    public MediaShareStateEvent(boolean sharing) {
        this.sharing = sharing;
    }
}
