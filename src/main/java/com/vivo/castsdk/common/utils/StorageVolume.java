/*
 * Reads path and removability from platform storage volume objects by reflection. All lookups
 * happen once in the static initializer, and a single failure disables every accessor.
 */
package com.vivo.castsdk.common.utils;

import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.Method;

public class StorageVolume {
    public static String EXTRA_STORAGE_VOLUME;
    public static final String TAG = "StorageVolume";
    private static boolean enable = true;
    private static Class<?> cls;
    private static Method isRemovable;
    private static Method getPath;

    public static Class getCls(){
        return cls;
    }
    
    static {
        // If any lookup fails, including the EXTRA_STORAGE_VOLUME field, enable becomes false and
        // the accessors return fallbacks.
        try {
            cls = Class.forName("android.os.storage.StorageVolume");
            isRemovable = cls.getDeclaredMethod("isRemovable");
            getPath = cls.getDeclaredMethod("getPath");
            EXTRA_STORAGE_VOLUME = (String) cls.getField("EXTRA_STORAGE_VOLUME").get(null);
        } catch (Exception exc) {
            enable = false;
            EasyLog.e(TAG, "StorageVolumeUtil failed", exc);
        }
        EasyLog.a(TAG, "enable = " + enable);
    }

    /**
     * Returns "" when lookups were disabled or the invocation throws.
     */
    public static String getPath(Object volume) {
        if (enable) {
            try {
                return (String) getPath.invoke(volume);
            } catch (Exception exc) {
                EasyLog.e(TAG, "getPath failed", exc);
            }
        }
        return "";
    }

    /**
     * Returns false when disabled or on failure. StorageManagerUtil then treats every volume as
     * non-removable, so it finds no external card.
     */
    public static boolean isRemovable(Object volume) {
        if (enable) {
            try {
                return (Boolean) isRemovable.invoke(volume);
            } catch (Exception exc) {
                EasyLog.e(TAG, "isRemovable failed", exc);
            }
        }
        return false;
    }

}
