package event;

/**
 * A background cast started (true) or ended (false): the floating ball's DisplayEvent, as
 * AnimationUtils2 posts it where DocumentPushBiz posts a DisplayEvent.
 */
public class CastStateEvent extends DisplayEvent {
    public final boolean active;

    public CastStateEvent(boolean active) {
        super(active);
        this.active = active;
    }
}
