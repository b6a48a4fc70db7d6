package android.util;

import android.os.SystemProperties;

/**
 * Stand-in for the vendor framework's android.util.FtDeviceInfo (not in android-all): the device type
 * ("phone", "tablet", "foldable") comes from the property ro.vivo.device.type, "phone" when unset.
 */
public final class FtDeviceInfo {
    public FtDeviceInfo() {
    }

    public static String getDeviceType() {
        return SystemProperties.get("ro.vivo.device.type", "phone");
    }
}
