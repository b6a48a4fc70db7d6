package events;

/** A listener for events that hands them on to a sink. */
public interface EventListener extends EventSink {
}
