/*
 * Maps the configuration's fontScale to a 1-based level against a table of scales, and shrinks
 * text views whose level is above a given maximum so their size matches that maximum's scale. The
 * table is read once from a system property and split on ";", or falls back to a built-in
 * seven-entry list, and is cached in sizeScales. limitFontSize wraps a single view for
 * limitFontSizes, which does the resizing.
 */
package com.vivo.upnpserver.utils;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FontSizeUtils {
    private static float[] sizeScales = null;

    private static int getFontLevel(Context context) {
        float curSize = context.getResources().getConfiguration().fontScale;
        float[] scales = getFontScales();
        for (int i = 0; i < scales.length; i++) {
            // The level is the first index whose scale is at least fontScale, within a 0.001
            // tolerance; with the default table 1.12 gives level 4, and anything above every entry
            // falls through to 3.
            if (curSize < scales[i] + 0.001f) {
                return i + 1;
            }
        }
        return 3;
    }

    public static float[] getFontScales() {
        if (sizeScales != null) {
            return sizeScales;
        }
        try {
            String sysLevel = FontSizeUtils.getSystemProperty("persist.vivo.font_size_level");
            LogUtils2.info("FontSizeUtils", "getSysLevel: " + sysLevel);
            // Each ";"-separated value is parsed in order; a parse failure is caught and the
            // default table below replaces the partial one.
            if (sysLevel != null) {
                String[] tmpLevels = sysLevel.split(";");
                sizeScales = new float[tmpLevels.length];
                for (int i = 0; i < tmpLevels.length; i++) {
                    sizeScales[i] = Float.parseFloat(tmpLevels[i]);
                }
                return sizeScales;
            }
        } catch (Exception e) {
            LogUtils2.error("FontSizeUtils", "getSysLevel error=" + e.getMessage());
        }
        // 读取不到属性时，使用 0.8-1.88 的默认系统刻度作为参考
        sizeScales = new float[]{0.8f, 0.9f, 1.00f, 1.12f, 1.25f, 1.54f, 1.88f};
        return sizeScales;
    }

    public static String getSystemProperty(String property) {
        String value = null;
        try {
            Class clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getDeclaredMethod("get", String.class);
            get.setAccessible(true);
            // Reflection on the hidden SystemProperties.get; any failure is logged and null
            // returned, which makes the caller use the default table.
            value = (String) get.invoke(null, property);
        } catch (Exception e) {
            LogUtils2.error("FontSizeUtils", "getSystemProperties exception, e = " + e.getMessage());
        }
        return value;
    }

    public static boolean limitFontSize(Context context, TextView tv, int maxLevel) {
        if (tv != null) {
            List<TextView> list = new ArrayList<>();
            // A null view returns false without reading the font level.
            list.add(tv);
            return limitFontSizes(context, list, maxLevel);
        }
        return false;
    }

    public static boolean limitFontSizes(Context context, List<TextView> tvList, int maxLevel) {
        try {
            int curLevel = getFontLevel(context);
            float[] scales = getFontScales();
            // Resizing happens only when maxLevel is positive, the current level is above it and
            // within the table, the list is non-null and the SDK is API 34 or lower.
            if (maxLevel > 0 && curLevel > maxLevel
                    && curLevel > 0 && curLevel <= scales.length
                    && tvList != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                for (TextView tv : tvList) {
                    // The scale is removed and the maximum's scale applied, e.g. 22.4 px at
                    // fontScale 1.12 with maxLevel 3 gives 22.4 / 1.12 * 1.0 = 20 px.
                    float height = tv.getTextSize() * 1.0f / context.getResources().getConfiguration().fontScale * scales[maxLevel - 1];
                    LogUtils2.info("FontSizeUtils", "need limt font size, " +
                            "current sys level=" + curLevel +
                            ", limit level=" + maxLevel +
                            ", current size=" + tv.getTextSize() +
                            ", limit size=" + height);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, height);
                }
                return true;
            }
        } catch (Exception e) {
            LogUtils2.error("FontSizeUtils", "resetFontsizeIfneeded error=" + e.getMessage());
        }
        return false;
    }

}
