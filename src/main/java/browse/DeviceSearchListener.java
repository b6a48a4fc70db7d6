package browse;

/**
 * Told when a device search changes state (started, finished, timed out).
 */
public interface DeviceSearchListener {
    void onScanStateChanged(int state);

    /**
     * Told when searching starts (true) or ends (false).
     */
    default void onSearchStateChanged(boolean searching) {
    }
}
