package event;

/**
 * A screenshot started (true).
 */
public class ScreenshotEvent {
    public final boolean active;

    public ScreenshotEvent(boolean active) {
        this.active = active;
    }
}
