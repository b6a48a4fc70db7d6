package com.vivo.upnpserver.events;

/** Posted when media push stops (or fails to). */
public class StopMediaPushEvent {
    public final boolean stopped;

    public StopMediaPushEvent(boolean stopped) {
        this.stopped = stopped;
    }
}
