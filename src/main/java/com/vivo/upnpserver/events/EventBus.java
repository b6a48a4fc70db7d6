package com.vivo.upnpserver.events;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's event bus. A subscriber is any registered object with public one-argument methods named
 * onBusEvent; post hands an event, on the posting thread, to every such method whose parameter
 * type accepts it. c()/i/m/f are the short forms some callers use for getDefault/register/
 * unregister/post.
 */
public final class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    private EventBus() {
    }

    public static EventBus getDefault() {
        return INSTANCE;
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public static EventBus c() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        if (subscriber != null && !subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        if (event == null) {
            return;
        }
        for (Object subscriber : subscribers) {
            for (Method method : subscriber.getClass().getMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if ("onBusEvent".equals(method.getName()) && params.length == 1
                        && params[0].isInstance(event)) {
                    dispatch(new Event(subscriber, method, event));
                }
            }
        }
    }

    /**
     * Delivers one pending event to its subscriber method; an event that is an Event itself (no
     * method) goes to every subscriber that takes it, as post does.
     */
    public void dispatch(Event pending) {
        if (pending.method == null) {
            post(pending);
            return;
        }
        try {
            pending.method.invoke(pending.subscriber, pending.event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        }
    }

    public void i(Object subscriber) {
        register(subscriber);
    }

    public void m(Object subscriber) {
        unregister(subscriber);
    }

    public void f(Object event) {
        post(event);
    }

    /** An event on its way to one subscriber method, or (a subclass) an event for dispatch. */
    public static class Event {
        final Object subscriber;
        final Method method;
        final Object event;

        Event(Object subscriber, Method method, Object event) {
            this.subscriber = subscriber;
            this.method = method;
            this.event = event;
        }

        protected Event() {
            this(null, null, null);
        }
    }
}
