package com.vivo.upnpserver.events;

/**
 * Posted when the TV moves to the next or previous media item: the item's id (read by the lists as
 * id, playingId or playId) and its position in the list.
 */
public class PlayNextOrPreEvent {
    public final int id;
    public final int playingId;
    public final int playId;
    public final int position;

    public PlayNextOrPreEvent(int id, int position) {
        this.id = id;
        this.playingId = id;
        this.playId = id;
        this.position = position;
    }
}
