/*
 * Adapts EventSink to EventListener: the constructor creates a DefaultEventSink, and notify passes
 * each event's code, name and data to it unchanged.
 */
package callback2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import events.DefaultEventSink;
import events.EventListener;
import events.EventSink;

public class ForwardingListener implements EventListener {

    private EventSink delegate;

    public ForwardingListener(){
        delegate = new DefaultEventSink();
    }
    @Override
    public void notify(int eventCode, @Nullable String eventName, @NonNull String data) {
        delegate.notify(eventCode,eventName,data);
    }
}
