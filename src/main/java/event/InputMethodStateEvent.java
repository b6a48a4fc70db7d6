package event;

/**
 * Posted on the EventBus when the soft keyboard is shown or hidden.
 */
public class InputMethodStateEvent {
    private final boolean shown;

    public InputMethodStateEvent(boolean shown) {
        this.shown = shown;
    }

    public boolean isShown() {
        return shown;
    }
}
