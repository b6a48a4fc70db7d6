package browse;

/**
 * Told when a device search changes state (started, finished, timed out).
 */
public interface DeviceSearchListener {
    void onScanStateChanged(int state);
}
