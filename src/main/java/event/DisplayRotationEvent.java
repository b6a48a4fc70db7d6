package event;

/**
 * The display turned to a new rotation (Surface.ROTATION_*).
 */
public class DisplayRotationEvent {
    public final int rotation;

    public DisplayRotationEvent(int rotation) {
        this.rotation = rotation;
    }
}
