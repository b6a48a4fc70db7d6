package callback;

/**
 * Told when the mirror service comes on. UpnpApplication calls onMirrorServiceOn(); observers write
 * onMirrorServiceOn() or onMirrorServiceOpened().
 */
public interface DispatchCallback {
    default void onMirrorServiceOn() {
        onMirrorServiceOpened();
    }

    default void onMirrorServiceOpened() {
    }
}
