package event;

/**
 * The callout or pen tools came up (true) or went away (false).
 */
public class ToolsVisibilityEvent {
    public final boolean active;

    public ToolsVisibilityEvent(boolean active) {
        this.active = active;
    }
}
