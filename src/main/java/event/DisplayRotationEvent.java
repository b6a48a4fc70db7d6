package event;

import com.vivo.upnpserver.events.EventBus;

/**
 * The display turned to a new rotation (Surface.ROTATION_*): an EventBus.Event, as
 * FloatingBallUpdateReceiver's UiHandler dispatches it.
 */
public class DisplayRotationEvent extends EventBus.Event {
    public final int rotation;

    public DisplayRotationEvent(int rotation) {
        this.rotation = rotation;
    }
}
