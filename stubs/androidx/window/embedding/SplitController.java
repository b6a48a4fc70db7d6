package androidx.window.embedding;

/**
 * Stand-in for androidx.window's SplitController (an AAR not served): this device has no activity
 * embedding, so splits are not supported.
 */
public class SplitController {
    public static final Companion Companion = new Companion();
    private static final SplitController INSTANCE = new SplitController();

    public static SplitController getInstance() {
        return INSTANCE;
    }

    public boolean isSplitSupported() {
        return false;
    }

    /** The Kotlin companion that callers name. */
    public static final class Companion {
    }
}
