package eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The cast module's event bus. A subscriber is any object with public one-argument methods named
 * onEvent (posting thread), onEventMainThread, onEventBackgroundThread (off the main thread) or
 * onEventAsync (always a pool thread); each gets the events whose type its parameter accepts.
 * The sink side's handler (com.vivo.castmodule.SinkEventHandler) is made here on first use and
 * joined by register()/unregister(); it is looked up by name, so the bus builds without the sink.
 */
public class EventBusHolder {
    private static final EventBusHolder INSTANCE = new EventBusHolder();

    private final List<Object> subscribers = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, Object> stickyEvents = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private Object sinkEventHandler;
    private Handler mainHandler;

    public static EventBusHolder getInstance() {
        return INSTANCE;
    }

    public static EventBusHolder getDefault() {
        return INSTANCE;
    }

    public static EventBusHolder getBus() {
        return INSTANCE;
    }

    /** Subscribes the sink's event handler, once. */
    public void register() {
        register(sinkEventHandler());
    }

    /** Drops the sink's event handler. */
    public void unregister() {
        if (sinkEventHandler != null) {
            unregister(sinkEventHandler);
        }
    }

    private synchronized Object sinkEventHandler() {
        if (sinkEventHandler == null) {
            try {
                sinkEventHandler = Class.forName("com.vivo.castmodule.SinkEventHandler")
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return sinkEventHandler;
    }

    public void register(Object subscriber) {
        if (subscriber != null && !subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public boolean isRegistered(Object subscriber) {
        return subscribers.contains(subscriber);
    }

    /** A new connection request starts without the sticky state of the last session. */
    public void onConnectionRequest() {
        stickyEvents.clear();
    }

    /** Before a new connect attempt: the sink handler and the sticky state of the last one go. */
    public void reset() {
        unregister();
        stickyEvents.clear();
    }

    public void postSticky(Object event) {
        stickyEvents.put(event.getClass(), event);
        post(event);
    }

    public <T> T getStickyEvent(Class<T> type) {
        return type.cast(stickyEvents.get(type));
    }

    public void removeStickyEvent(Class<?> type) {
        stickyEvents.remove(type);
    }

    public void post(Object event) {
        if (event == null) {
            return;
        }
        for (Object subscriber : subscribers) {
            for (Method method : subscriber.getClass().getMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (params.length == 1 && method.getName().startsWith("onEvent")
                        && params[0].isAssignableFrom(event.getClass())) {
                    dispatch(subscriber, method, event);
                }
            }
        }
    }

    private void dispatch(Object subscriber, Method method, Object event) {
        Runnable call = () -> invoke(subscriber, method, event);
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        switch (method.getName()) {
            case "onEventMainThread":
                if (onMain) {
                    call.run();
                } else {
                    mainHandler().post(call);
                }
                break;
            case "onEventBackgroundThread":
                if (onMain) {
                    executor.execute(call);
                } else {
                    call.run();
                }
                break;
            case "onEventAsync":
                executor.execute(call);
                break;
            case "onEvent":
                call.run();
                break;
            default:
                break;
        }
    }

    private synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private void invoke(Object subscriber, Method method, Object event) {
        try {
            method.invoke(subscriber, event);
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
}
