package scan;

import discovery.ScanInfo;

/**
 * Told about each device that a scan finds or loses, keyed by device id.
 */
public interface ScanCallback {
    void onFound(String deviceId, ScanInfo scanInfo);

    void onLost(String deviceId);
}
