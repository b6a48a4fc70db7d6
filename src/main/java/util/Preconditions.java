package util;

/**
 * Argument checks for the connect client and payloads: each throws on a bad argument and
 * otherwise hands the value back.
 */
public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    /** Throws IllegalArgumentException unless lower <= value <= upper. */
    public static int checkInRange(int value, int lower, int upper, String valueName) {
        if (value < lower || value > upper) {
            throw new IllegalArgumentException(
                    valueName + " is out of range of [" + lower + ", " + upper + "] (" + value + ")");
        }
        return value;
    }
}
