package com.evrebex.maxhub.mobile.protocol.newprotocol.event;

import com.evrebex.maxhub.mobile.protocol.newprotocol.CrcpManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Events on the CRCP session: sent as a control line "event type subType id body", and the
 * board's events handed to the registered listeners.
 */
public class EventManager {
    private static final EventManager INSTANCE = new EventManager();

    public interface OnEventListener {
        void onEvent(Event event);
    }

    private final List<OnEventListener> mListeners = new CopyOnWriteArrayList<>();

    public static EventManager getInstance() {
        return INSTANCE;
    }

    public void registerListener(OnEventListener listener) {
        mListeners.add(listener);
    }

    public void clearListener() {
        mListeners.clear();
    }

    public boolean sendEvent(Event event) {
        String line = "event " + event.getType() + " " + event.getSubType() + " " + event.getId();
        if (event.getBody() != null) {
            line += " " + event.getBody();
        }
        return CrcpManager.getInstance().sendControl(line);
    }

    public void onReceiveEvent(Event event) {
        for (OnEventListener listener : mListeners) {
            listener.onEvent(event);
        }
    }
}
