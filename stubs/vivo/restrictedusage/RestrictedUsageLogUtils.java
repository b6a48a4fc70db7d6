package vivo.restrictedusage;

import android.util.Log;

/**
 * Stand-in for the vendor helper that records entry into region-restricted code: logs the region mask.
 */
public final class RestrictedUsageLogUtils {
    private RestrictedUsageLogUtils() {
    }

    public static void logRestrictedUsage(int supportRegions) {
        Log.i("RestrictedUsage", "restricted usage, regions " + supportRegions);
    }
}
