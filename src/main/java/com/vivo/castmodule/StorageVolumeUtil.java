/*
 * Looks up StorageVolume's isRemovable and getPath methods and its EXTRA_STORAGE_VOLUME constant
 * by reflection, once, at class load. If any lookup fails, enabled turns false and both helpers
 * return their fallbacks, "" and false. A call that fails on a given object falls back the same
 * way after logging.
 */
package com.vivo.castmodule;

import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.Method;

public abstract class StorageVolumeUtil {
    private static boolean enabled = true;
    public static final String TAG = "Z1";
    private static Class storageVolumeClass = null;
    private static Method getPathMethod = null;
    private static Method isRemovableMethod = null;
    /**
     * Null whenever the static lookup fails, since it is assigned last.
     */
    public static String extraStorageVolume;

    static {
        try {
            storageVolumeClass = Class.forName("android.os.storage.StorageVolume");
            isRemovableMethod = storageVolumeClass.getDeclaredMethod("isRemovable");
            getPathMethod = storageVolumeClass.getDeclaredMethod("getPath");
            extraStorageVolume = (String) storageVolumeClass.getField("EXTRA_STORAGE_VOLUME").get(null);
        } catch (Exception e) {
            enabled = false;
            EasyLog.error(TAG, "StorageVolumeUtil failed", e);
        }
        EasyLog.debug(TAG, "enable = " + enabled);
    }

    /**
     * obj must be a StorageVolume instance; anything else makes invoke throw, and the method
     * returns "".
     */
    public static String getPath(Object obj) {
        if (enabled) {
            try {
                return (String) getPathMethod.invoke(obj);
            } catch (Exception e) {
                EasyLog.error(TAG, "getPath failed", e);
            }
        }

        return "";
    }

    public static boolean isRemovable(Object obj) {
        if (enabled) {
            try {
                return (boolean) isRemovableMethod.invoke(obj);
            } catch (Exception e) {
                EasyLog.error(TAG, "isRemovable failed", e);
            }
        }

        return false;
    }
}
