package event;

/**
 * A document's background cast display came up (isBackground true: the floating ball shows the
 * casting app) or went away.
 */
public class DisplayEvent {
    public final boolean isBackground;
    public String app;

    public DisplayEvent(boolean isBackground) {
        this.isBackground = isBackground;
    }

    public String getApp() {
        return app;
    }
}
