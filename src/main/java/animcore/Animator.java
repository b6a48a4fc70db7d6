package animcore;

/**
 * Animates one property's value towards its end value: each run goes from the value it has when the run begins
 * (its start value, or the one last set) to the end value.
 */
public class Animator {
    private final float start;
    private final float end;
    private float from;
    private AnimValue current;

    public Animator(float start, float end) {
        this.start = start;
        this.end = end;
    }

    /** The value now, or null before the animator has one. */
    public AnimValue getCurrentValue() {
        return current;
    }

    /** Sets the value now; the next run begins from it. */
    public void setValue(float value) {
        current = new AnimValue(value);
    }

    /** Back to the start value. */
    public void reset() {
        current = new AnimValue(start);
    }

    /** A run begins from the value now. */
    public void begin() {
        from = current != null ? current.getValue() : start;
    }

    /** The value at this fraction (0..1) of the run. */
    public float update(float fraction) {
        current = new AnimValue(from + (end - from) * fraction);
        return current.getValue();
    }

    public Animator copy() {
        Animator copy = new Animator(start, end);
        copy.current = current;
        return copy;
    }
}
