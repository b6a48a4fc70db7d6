package com.vivo.upnpserver.events;

/** Posted when the TV moves to the next or previous picture: its position in the list. */
public class ImagePlayNextOrPreEvent {
    public final int position;

    public ImagePlayNextOrPreEvent(int position) {
        this.position = position;
    }
}
