/*
 * Two location checks: whether either location permission is still missing, and whether the GPS
 * provider is switched on.
 */
package com.evrebex.maxhub.screensharesdk.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;


public class GpsUtils {
    /**
     * 位置权限没有开启
     */
    public static boolean isLeakPermission(Context context) {

        // True when either coarse or fine location is not granted, so both must be granted for
        // false.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * GPS是否开启
     */
    public static boolean isOpen(Context context) {

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts here; network-based location being on does not make this
        // true.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
