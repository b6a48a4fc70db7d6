/*
 * Answers device feature queries through the platform class android.util.FtFeature by reflection,
 * falling back to fixed results when that class or its methods are absent. The static block
 * resolves the class and getFeatureAttribute once and keeps them in static fields.
 * isFeatureSupported instead looks up isFeatureSupport on every call. Reflection failures are
 * logged at debug level rather than thrown.
 */
package com.vivo.castmodule;

import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public abstract class FtFeatureHelper {
    private static Class ftFeatureClass;
    private static Method featureAttributeMethod;

    static {

        try {
            ftFeatureClass = Class.forName("android.util.FtFeature");
        } catch (ClassNotFoundException e) {
            EasyLog.debug("FtFeature", "ClassNotFound " + "FtFeature");
        }
        if (ftFeatureClass != null) {
            try {
                featureAttributeMethod = ftFeatureClass.getDeclaredMethod("getFeatureAttribute", String.class, String.class, String.class);
            } catch (NoSuchMethodException e) {
                EasyLog.debug("FtFeature", "NoSuchMethod : " + "getFeatureAttribute");
            }
        }
    }

    public static String getFeatureAttribute(String featureName, String key, String defaultValue) {

        // Returned when the method is missing or the call fails; defaultValue is only handed to
        // the platform method and is not used as this fallback.
        String result = "attr_unknown";
        if (featureAttributeMethod != null) {
            try {
                // A null receiver is passed, so the resolved method is called as a static method.
                result = (String) featureAttributeMethod.invoke(null, featureName, key, defaultValue);
            } catch (IllegalAccessException | InvocationTargetException e) {
                EasyLog.debug("FtFeature", "e = " + e);
            }
        }
        return result;
    }

    public static boolean isDoubleInstanceStoragePathSupported() {
        // The GlobalSettings flag short-circuits to true without consulting FtFeature.
        if (GlobalSettings.isUseScreenCoreSdkAndroidV()) {
            return true;
        }
        return isFeatureSupported("vivo.software.doubleinstancestoragepath");
    }

    public static boolean isFeatureSupported(String featureName) {
        boolean result = false;
        try {
            if (ftFeatureClass != null) {
                Method method = ftFeatureClass.getDeclaredMethod("isFeatureSupport", String.class);
                if (method != null) {
                    // Without FtFeature or a matching method, result stays false.
                    result = (Boolean) method.invoke(ftFeatureClass, featureName);
                }
            }
        } catch (NoSuchMethodException e) {
            EasyLog.debug("e = " + e);
        } catch (IllegalAccessException | InvocationTargetException e) {
            EasyLog.debug("FtFeature", "e = " + e);
        }
        // Logs the query and its answer at info level, including the false fallback.
        EasyLog.info("FtFeature", String.format(Locale.getDefault(), "is %s support: %b", featureName, result));
        return result;
    }
}
