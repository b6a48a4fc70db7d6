/*
 * Callback pair that reports when a cast device is discovered and when it is lost.
 */
package cast.ssdp;

import com.ss.cast.discovery.ssdp.CastDevice;

public interface DeviceListener {
    void onDeviceFound(CastDevice castDevice);

    void onDeviceLost(CastDevice castDevice);
}
