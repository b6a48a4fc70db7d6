// Stand-in for com.torviria.core.utils.VRomVersionUtils (vendor UI library, not served): the system UI version is read from the property
// ro.vivo.os.version (as "15.0"), 0 when absent.
package com.torviria.core.utils;

import android.content.Context;

import java.lang.reflect.Method;

public class VRomVersionUtils {
    static String property(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }

    public static float getCurrentRomVersion() {
        try {
            return Float.parseFloat(property("ro.vivo.os.version"));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public static float getMergedRomVersion(Context context) {
        return getCurrentRomVersion();
    }

    public static String getCurrentOsName() {
        return property("ro.vivo.os.name");
    }

    /** The domestic (mainland) look: the product region is CN. */
    public static boolean isDomesticStyle(Context context) {
        return "CN".equalsIgnoreCase(property("ro.product.country.region"));
    }

    public static boolean isDomesticStyle16(Context context) {
        return getCurrentRomVersion() >= 16 && isDomesticStyle(context);
    }
}
