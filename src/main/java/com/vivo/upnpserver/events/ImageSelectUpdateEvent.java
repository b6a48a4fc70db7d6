package com.vivo.upnpserver.events;

/** Posted when the set of selected pictures changes. */
public class ImageSelectUpdateEvent {
}
