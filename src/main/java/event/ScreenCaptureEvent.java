package event;

/**
 * Screen recording started (true) or stopped (false).
 */
public class ScreenCaptureEvent {
    public final boolean active;

    public ScreenCaptureEvent(boolean active) {
        this.active = active;
    }
}
