package event;

/**
 * Children mode was turned on (true) or off (false).
 */
public class ChildrenModeEvent {
    public final boolean active;

    public ChildrenModeEvent(boolean active) {
        this.active = active;
    }
}
