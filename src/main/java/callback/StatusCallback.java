package callback;

/**
 * Told when a device-list status animation starts and ends.
 */
public interface StatusCallback {
    void onStart();

    void onEnd();
}
