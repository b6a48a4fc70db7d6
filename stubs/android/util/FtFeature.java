package android.util;

import android.os.SystemProperties;

/**
 * Stand-in for the vendor framework's android.util.FtFeature (not in android-all): a feature id or name is
 * supported when the property "persist.vivo.feature.<id>" is "1"; a device without it supports none.
 */
public final class FtFeature {
    private FtFeature() {
    }

    public static boolean isFeatureSupport(int feature) {
        return "1".equals(SystemProperties.get("persist.vivo.feature." + feature, "0"));
    }

    public static boolean isFeatureSupport(String feature) {
        return "1".equals(SystemProperties.get("persist.vivo.feature." + feature, "0"));
    }
}
