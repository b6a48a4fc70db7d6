package com.vivo.castsdk.sdk.common.eventbus;

/**
 * Posted when a cast socket fails or closes; socketName tells which one (a channel or URL).
 */
public class SocketExceptEvent {
    public String socketName;

    public SocketExceptEvent(String socketName) {
        this.socketName = socketName;
    }
}
