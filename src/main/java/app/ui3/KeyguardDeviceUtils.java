/*
 * Reports whether two keyguard device records share the same device id.
 */
package app.ui3;

import com.vivo.upnpserver.keyguard.KeyguardDeviceInfo;

public class KeyguardDeviceUtils {
    public static boolean isSameDevice(KeyguardDeviceInfo srcDevice, KeyguardDeviceInfo desDevice) {
        // A null record or a null source id gives false, and a null target id also gives false
        // because equals fails.
        if (srcDevice != null && desDevice != null && srcDevice.getDeviceId() != null) {
            if (srcDevice.getDeviceId().equals(desDevice.getDeviceId())) {
                return true;
            }
        }
        return false;
    }

}
