package com.vivo.upnpserver.events;

/** Posted when the recently played item should be shown again. */
public class UpdatePrePlayItemEvent {
    public final boolean needUpdate;

    public UpdatePrePlayItemEvent(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }
}
