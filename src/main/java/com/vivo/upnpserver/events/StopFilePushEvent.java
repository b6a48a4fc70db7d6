package com.vivo.upnpserver.events;

/** Posted when a document push stops (or fails to). */
public class StopFilePushEvent {
    public final boolean stopped;

    public StopFilePushEvent(boolean stopped) {
        this.stopped = stopped;
    }
}
