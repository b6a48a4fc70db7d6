package com.vivo.upnpserver.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.vivo.upnpserver.application.UpnpApplication;

/**
 * The phone's IMEI for the help pages and reports: read only while reading is allowed (before
 * Android 10) and the phone-state permission is granted, and kept once read.
 */
public final class ImeiUtils {
    private static final String TAG = "ImeiUtils";
    private static volatile boolean readAllowed = true;
    private static volatile boolean permissionGranted;
    private static volatile String imei;

    private ImeiUtils() {
    }

    public static void setReadAllowed(boolean allowed) {
        readAllowed = allowed;
    }

    public static void setPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    /** Reads the IMEI now when the permission is known to be granted. */
    public static void initImei(boolean granted) {
        permissionGranted = granted;
        getImei(UpnpApplication.getInstance());
    }

    public static String getImei(Context context) {
        if (imei != null || !readAllowed || context == null) {
            return imei;
        }
        if (!permissionGranted && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm == null ? null : tm.getImei();
        } catch (SecurityException e) {
            Logger2.e(TAG, "getImei " + e);
        }
        return imei;
    }
}
