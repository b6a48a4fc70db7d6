package com.vivo.upnpserver.events;

/** Posted when the picture slide show on the TV starts or stops. */
public class ImagePptEvent {
    public final boolean playing;

    public ImagePptEvent(boolean playing) {
        this.playing = playing;
    }
}
