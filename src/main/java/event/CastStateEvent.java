package event;

/**
 * A background cast started (true) or ended (false).
 */
public class CastStateEvent {
    public final boolean active;

    public CastStateEvent(boolean active) {
        this.active = active;
    }
}
