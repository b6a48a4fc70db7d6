/*
 * Answers ROM version checks, all gated by isSupported, which returns false. As a result, isVos6
 * and isAboveVos6 return false without reading the ROM, and isAtLeastLegacy returns true through
 * isUnsupported.
 */
package ui;

import android.content.Context;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VRomVersionUtils;

public class RomCompat {
    public static boolean isSupported() {
        return false;
    }

    public static boolean isUnsupported() {
        return !isSupported();
    }

    public static boolean isVos6(Context context) {
        if (!isSupported())
            return false;
        // If the gate passed, a device failing the VDeviceUtils phone check would count as a
        // match. Otherwise the merged version must equal 6.0 exactly and the OS name must match
        // ignoring case, so a version of 6.1 passes only isAboveVos6.
        if (!VDeviceUtils.isVivoPhone()) return true;
        float romVersion = VRomVersionUtils.getMergedRomVersion(context);
        String os = VRomVersionUtils.getCurrentOsName();
        return romVersion == 6.0f && "vos".equalsIgnoreCase(os);
    }

    public static boolean isAboveVos6(Context context) {
        if (!isSupported())
            return false;
        if (!VDeviceUtils.isVivoPhone())
            return true;
        float romVersion = VRomVersionUtils.getMergedRomVersion(context);
        String os = VRomVersionUtils.getCurrentOsName();
        return romVersion > 6.0f && "vos".equalsIgnoreCase(os);
    }

    public static boolean isAtLeastLegacy(Context context) {
        return isUnsupported() || isAboveVos6(context);
    }

}
