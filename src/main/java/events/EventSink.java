package events;

/** Receives an event: its code, its name (if any) and its data. */
public interface EventSink {
    void notify(int eventCode, String eventName, String data);
}
