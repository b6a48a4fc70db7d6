package com.vivo.vcode.bean;

import java.util.Map;

/** Stand-in for the analytics SDK's single event: id, start time, duration and parameters. */
public class SingleEvent {
    private final String eventId;
    private final long startTime;
    private final long duration;
    private final Map<String, String> params;

    public SingleEvent(String eventId, long startTime, long duration, Map<String, String> params) {
        this.eventId = eventId;
        this.startTime = startTime;
        this.duration = duration;
        this.params = params;
    }

    @Override
    public String toString() {
        return eventId + "@" + startTime + "+" + duration + " " + params;
    }
}
