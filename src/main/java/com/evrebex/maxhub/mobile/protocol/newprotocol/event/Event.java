package com.evrebex.maxhub.mobile.protocol.newprotocol.event;

/**
 * One event between the phone and the board: its type and sub type, its id and a body (JSON or
 * none).
 */
public class Event {
    private final int type;
    private final int subType;
    private final int id;
    private final String body;

    public Event(int type, int subType, int id, String body) {
        this.type = type;
        this.subType = subType;
        this.id = id;
        this.body = body;
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public int getId() {
        return id;
    }

    public String getBody() {
        return body;
    }
}
