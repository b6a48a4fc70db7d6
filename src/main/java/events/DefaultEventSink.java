package events;

import com.vivo.upnpserver.utils.Logger2;

/** The sink used when no other is given: it writes each event to the log. */
public class DefaultEventSink implements EventSink {
    @Override
    public void notify(int eventCode, String eventName, String data) {
        Logger2.d("EventSink", eventCode + " " + eventName + " " + data);
    }
}
