/*
 * Reads platform feature flags and attributes from a hidden android.util.FtFeature class through
 * reflection. The class and its getFeatureAttribute method are looked up once, when this class
 * loads. If either is missing, the methods here fall back to false or to ATTR_KNOWN instead of
 * throwing.
 */
package com.vivo.castsdk.common.utils;

import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class FtFeature {
    private static final String TAG = "FtFeature";

    private static Class<?> clz;
    private static Method mtdGetFeatureAttribute;

    private static final String FEATURE_CURVED_SCREEN = "vivo.hardware.curvedscreen";

    private static final String FEATURE_DOUBLE_INSTANCE_STORAGE_PATH = "vivo.software.doubleinstancestoragepath";


    static {
        try {
            clz = Class.forName("android.util.FtFeature");
        } catch (ClassNotFoundException e) {
            EasyLog.d(TAG, "ClassNotFound FtFeature");
        }
        if (clz != null) {
            try {
                mtdGetFeatureAttribute = clz.getDeclaredMethod("getFeatureAttribute",
                        new Class<?>[]{String.class, String.class, String.class});
            } catch (NoSuchMethodException e) {
                EasyLog.d(TAG, "NoSuchMethod : getFeatureAttribute");
            }
        }
    }

    /**
     * Returned by getFeatureAttribute in place of the caller's default whenever the platform
     * method is missing or the call fails.
     */
    public static final String ATTR_KNOWN = "attr_unknown";

    public static boolean isFeatureSupport(String feature) {
        boolean result = false;
        try {
            // The method is looked up anew on every call rather than cached, and a missing class
            // gives false.
            result = (clz != null) ? (Boolean) clz.getDeclaredMethod("isFeatureSupport", String.class)
                    .invoke(clz, feature) : false;
        } catch (NoSuchMethodException e) {
            EasyLog.o("e = " + e);
        } catch (IllegalAccessException | InvocationTargetException e) {
            EasyLog.d(TAG, "e = " + e);
        }
        EasyLog.h(TAG, String.format(Locale.getDefault(), "is %s support: %b", feature, result));
        return result;
    }

    public static String getFeatureAttribute(String feature, String key, String def) {
        String result = ATTR_KNOWN;
        if (mtdGetFeatureAttribute == null) {
            return result;
        }
        try {
            // Invoked with a null receiver, as a static method; def is passed through, so it
            // applies only when the platform call itself falls back to it.
            result = (String) mtdGetFeatureAttribute.invoke(null, feature, key, def);
        } catch (IllegalAccessException | InvocationTargetException e) {
            EasyLog.d(TAG, "e = " + e);
        }
        return result;
    }

    public static boolean isDoubleInstanceFeatureSupport() {
        return isFeatureSupport(FEATURE_DOUBLE_INSTANCE_STORAGE_PATH);
    }
}
