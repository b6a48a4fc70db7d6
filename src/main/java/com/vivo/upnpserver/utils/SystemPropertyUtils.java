/*
 * Reads and writes Android system properties by reflection on the hidden
 * android.os.SystemProperties class, looked up once when this class loads. Each accessor catches
 * any exception and falls back to the given default, an empty string, or doing nothing for set.
 * That also covers a class that could not be loaded, since getMethod on the null reference throws
 * NullPointerException, which the catch handles.
 */
package com.vivo.upnpserver.utils;

public final class SystemPropertyUtils {
    private static final Class<?> systemPropertiesClass = getSystemPropertiesClass();

    /**
     * The default comes back both when SystemProperties finds the property unset and when
     * reflection fails.
     */
    public static String get(String str, String str2) {
        try {
            return (String) systemPropertiesClass.getMethod("get", String.class, String.class).invoke(null, str, str2);
        } catch (Exception e) {
            Logger2.debug("SystemPropertyUtils", " get " + e.toString());
            return str2;
        }
    }

    /**
     * An empty string on failure; an unset property also reads as empty.
     */
    public static String get(String str) {
        try {
            return (String) systemPropertiesClass.getMethod("get", String.class).invoke(null, str);
        } catch (Exception e) {
            Logger2.info("SystemPropertyUtils", " get only key " + e.toString());
            return "";
        }
    }

    public static int getInt(String str, int i) {
        try {
            return ((Integer) systemPropertiesClass.getMethod("getInt", String.class, Integer.TYPE).invoke(null, str, Integer.valueOf(i))).intValue();
        } catch (Exception e) {
            Logger2.info("SystemPropertyUtils", "getInt: " + e.toString());
            return i;
        }
    }

    private static Class<?> getSystemPropertiesClass() {
        try {
            return Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException e) {
            Logger2.info("SystemPropertyUtils", "getSystemPropertiesClass: " + e.toString());
            return null;
        }
    }

    /**
     * True when persist.sys.log.ctrl is "yes" in any letter case, or debug.MB.running is 1.
     */
    public static boolean isLogControlEnabled() {
        return isYes("persist.sys.log.ctrl") || isPropertySetToOne("debug.MB.running");
    }

    /**
     * True on a release build, where ro.build.type is "user".
     */
    public static boolean isUserBuild() {
        // An unreadable property counts as a user build, since the default passed is "user".
        return "user".equals(get("ro.build.type", "user"));
    }

    private static boolean isYes(String str) {
        return "yes".equalsIgnoreCase(get(str));
    }

    private static boolean isPropertySetToOne(String str) {
        return getInt(str, 0) == 1;
    }

    /**
     * Failures, including being denied permission to set the property, are only logged at debug
     * level.
     */
    public static void set(String str, String str2) {
        try {
            systemPropertiesClass.getMethod("set", String.class, String.class).invoke(null, str, str2);
        } catch (Exception e) {
            Logger2.debug("SystemPropertyUtils", "set: " + e.toString());
        }
    }
}
