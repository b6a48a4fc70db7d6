// Stand-in for com.torviria.core.utils.VReflectionUtils (vendor UI library, not served): reflective calls that give null on failure; the
// system's night-mode switches are absent here and are skipped.
package com.torviria.core.utils;

import android.graphics.Canvas;

import java.lang.reflect.Method;

public class VReflectionUtils {
    public static Object invokeMethod(Object target, String name, Class<?>[] types, Object[] args) {
        if (target == null) {
            return null;
        }
        try {
            Method m = target.getClass().getMethod(name, types);
            return m.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object invokeMethod(Object target, String name, Class<?>[] types, Object[] args, Boolean declared) {
        return invokeMethod(target, name, types, args);
    }

    public static Object newInstance(String className, Class<?>[] types, Object[] args) {
        try {
            return Class.forName(className).getConstructor(types).newInstance(args);
        } catch (Exception e) {
            return null;
        }
    }

    public static void setCanvasNightMode(Canvas canvas, int mode) {
        invokeMethod(canvas, "setNightMode", new Class<?>[]{int.class}, new Object[]{mode});
    }

    public static void setNightMode(Object view, int mode) {
        invokeMethod(view, "setNightMode", new Class<?>[]{int.class}, new Object[]{mode});
    }

    public static boolean isOverSeas() {
        return "yes".equals(VRomVersionUtils.property("ro.vivo.product.overseas"));
    }
}
