// Stand-in for com.vivo.tipshelper.util.common.ReflectUtil (vendor Tips SDK, not served): system properties read
// through android.os.SystemProperties; the vendor night-mode switch of a view is called when the system has it.
package com.vivo.tipshelper.util.common;

import android.view.View;

import java.lang.reflect.Method;

public class ReflectUtil {
    public static String getSystemProperties(String key, String def) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }

    public static int getSystemProperties(String key, int def) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("getInt", String.class, int.class);
            return (Integer) get.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }

    public static void setViewNightMode(View view, int mode) {
        try {
            view.getClass().getMethod("setNightMode", int.class).invoke(view, mode);
        } catch (Exception ignored) {
            // not a vendor system: no night-mode switch
        }
    }
}
