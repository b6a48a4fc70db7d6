package event;

/**
 * The motor (pop-up camera) mode was turned on (true) or off (false).
 */
public class MotorModeEvent {
    public final boolean active;

    public MotorModeEvent(boolean active) {
        this.active = active;
    }
}
