/*
 * Caches the primary and secondary external storage directories in static fields and fills each
 * one lazily on the first path request.
 */
package com.vivo.castsdk.common.utils;

import android.os.Environment;

import com.vivo.castsdk.sdk.common.SystemProperties;
import com.vivo.easy.logger.EasyLog;

import java.io.File;
import java.lang.reflect.Method;

public class FileManagerStorageEnvironement {

    private static File DIR_EXTERNALSTORAGE = null;
    private static File DIR_SECONDEXTERNALSTORAGE = null;
    private static String TAG = "FileManagerStorageEnvironement";
    private static int mIsSupportTF = -1;
    private static boolean mHaveInitSupportTF = false;

    /**
     * Returns only the cached value, so it is null until getExternalStorageDirectoryFilePath has
     * succeeded once.
     */
    public static File getExternalStorageDirectory() {
        return DIR_EXTERNALSTORAGE;
    }

    public static String getExternalStorageDirectoryFilePath() {
        if (DIR_EXTERNALSTORAGE == null) {
            try {
                DIR_EXTERNALSTORAGE = Environment.getExternalStorageDirectory();
            } catch (Exception e) {
                EasyLog.e(TAG, "getExternalStorageDirectoryFilePath error:", e);
                // On failure the cache stays null, so the next call tries again.
                return "";
            }
        }
        return DIR_EXTERNALSTORAGE.getAbsolutePath();
    }

    public static String getSecondaryStorageDirectoryFilePath() {
        // Unless the device flag in SystemProperties is set, returns "" without any lookup.
        if (!SystemProperties.isVivo) {
            return "";
        }
        if (DIR_SECONDEXTERNALSTORAGE == null) {
            try {
                Class mClass = Class.forName("android.os.Environment");
                // getSecondaryStorageDirectory is not public API on Environment, so it is looked
                // up by reflection and invoked statically with a null receiver; a missing method
                // yields "".
                Method method = mClass.getDeclaredMethod("getSecondaryStorageDirectory");
                DIR_SECONDEXTERNALSTORAGE = (File) method.invoke(null);
            } catch (Exception e) {
                EasyLog.e(TAG, "getSecondaryStorageDirectoryFilePath error:", e);
                return "";
            }
        }
        return DIR_SECONDEXTERNALSTORAGE.getAbsolutePath();
    }

}
