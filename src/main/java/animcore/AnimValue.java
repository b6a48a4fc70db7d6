package animcore;

/**
 * One value of an animated property.
 */
public class AnimValue {
    private final float value;

    public AnimValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
