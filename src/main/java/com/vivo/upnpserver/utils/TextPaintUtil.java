/*
 * Picks and caches Typeface objects for text drawing from two sources: a platform method reached
 * by reflection (loadVivoTypeface) and font files built with variation settings (buildTypeface).
 * resolveTypeface is the entry point. It branches on the ROM version, on whether the font path is
 * a symlink whose target contains vivoFontName, and on a global setting. Each branch ends in one
 * of those two sources or in Typeface.DEFAULT. Both caches are static maps shared by every caller,
 * and nothing removes entries from them.
 */
package com.vivo.upnpserver.utils;

import android.graphics.Typeface;
import android.os.Build;
import android.os.FtBuild;
import android.provider.Settings;
import android.system.ErrnoException;
import android.system.Os;

import com.vivo.upnpserver.application.UpnpApplication;

import java.lang.reflect.Method;
import java.util.HashMap;

public class TextPaintUtil {
    /**
     * Keyed by font path plus variation settings string; only typefaces that were built without an
     * exception are stored.
     */
    private static final HashMap<String, Typeface> fileTypefaceCache = new HashMap<>();
    public static String vivoFontName = "DroidSansFallbackBBK";
    /**
     * Chosen once at class load: SDK above 30 gives /data/vfonts/VivoFont.ttf, otherwise
     * /data/fonts/VivoFont.ttf.
     */
    public static String vivoFontPath = (Build.VERSION.SDK_INT > 30 ? "/data/vfonts/" : "/data/fonts/") + "VivoFont.ttf";
    /**
     * Used as the divisor when a weight is scaled by the system font size; 550 is used when the
     * property is unset.
     */
    public static final int defaultFontSize = SystemPropertyUtils.getInt("persist.vivo.defaultsize", 550);
    private static HashMap<String, Typeface> vivoTypefaceCache = new HashMap<>();
    /**
     * Looked up once and then reused, so later cache misses skip getDeclaredMethod.
     */
    private static Method vivoTypefaceMethod = null;

    public static Typeface loadVivoTypeface(int weight, String family) {
        Typeface typeface = Typeface.DEFAULT;
        // The key is joined with no separator, e.g. "default" and 500 give "default500". The
        // family only separates cache entries; the reflective call receives the weight alone.
        String key = family + weight;
        if (vivoTypefaceCache.containsKey(key)) {
            LogUtils2.i("TextPaintUtil", "mVivoTypefaces containsKey key:" + key + ", mVivoTypefaces size:" + vivoTypefaceCache.size());
            return vivoTypefaceCache.get(key);
        } else {
            try {
                Class<?> cls = Class.forName("android.graphics.Typeface");
                if (vivoTypefaceMethod == null) {
                    vivoTypefaceMethod = cls.getDeclaredMethod("getVivoTypeface", Integer.TYPE);
                }
                Method method = vivoTypefaceMethod;
                if (method != null) {
                    method.setAccessible(true);
                    Object result = vivoTypefaceMethod.invoke(cls, weight);
                    // A non-Typeface result or an exception leaves Typeface.DEFAULT as the result
                    // and caches nothing, so the next call with the same key tries reflection
                    // again.
                    if (result instanceof Typeface) {
                        typeface = (Typeface) result;
                        vivoTypefaceCache.put(key, typeface);
                    }
                }
            } catch (Exception e) {
                LogUtils2.e("TextPaintUtil", "getVivoTypeface error :" + e.getMessage());
            }
            return typeface;
        }
    }

    /**
     * 获取默认字体
     */
    public static Typeface getDefaultTypeface(int weight) {
        // Width 0 with both flags on means the font-size scaling branch applies on ROMs below 14.
        return resolveTypeface(weight, 0, true, true);
    }

    /**
     * 创建 Variation Typeface
     */
    public static Typeface createVariationTypeface(int weight, int width) {
        // Weight is multiplied by 10 and width by 100 before formatting, so weight 40 with width 1
        // gives "'wght' 400,'wdth' 100". With only width set, width*100 is sent under the 'wght'
        // tag.
        if (weight == 0 && width == 0) {
            return createSystemTypeface("");
        } else if (width == 0) {
            return createSystemTypeface("'wght' " + (weight * 10));
        } else if (weight == 0) {
            return createSystemTypeface("'wght' " + width * 100);
        } else {
            return createSystemTypeface("'wght' " + (weight * 10) + ",'wdth' " + width * 100);
        }
    }

    /**
     * 创建系统字体
     */
    public static Typeface createSystemTypeface(String fontVariationSettings) {
        // An empty settings string selects the fixed font file with no variation; any other string
        // goes to the variable font file.
        if (fontVariationSettings.isEmpty()) {
            return buildTypeface("system/fonts/HYLiLiangHeiJ.ttf", "");
        } else {
            return buildTypeface("system/fonts/DroidSansFallbackMonster.ttf", fontVariationSettings);
        }
    }

    /**
     * 解析 Typeface
     */
    public static Typeface resolveTypeface(int weight, int width, boolean useSpecialFont, boolean enableCustomSize) {
        // From ROM version 14 on, width and both flags are ignored. The symlink check is tested
        // before the old-font setting, so it takes precedence.
        if (FtBuild.getRomVersion() >= 14.0f) {
            UpnpApplication instance = UpnpApplication.getInstance();
            // The setting is only read when the application instance exists; without one the old
            // font counts as off.
            boolean useOldFont = instance != null && Settings.Global.getInt(UpnpApplication.getInstance().getContentResolver(), "cur_old_def_font_type", 0) == 1;
            if (isVivoFontLinked()) {
                return loadVivoTypeface(weight, "default");
            }
            if (useOldFont) {
                return loadVivoTypeface(weight, "vivoqihei");
            }
            return Typeface.DEFAULT;
        } else if (useSpecialFont) {
            if (isVivoFontLinked()) {
                int i = 0;
                if (enableCustomSize) {
                    int sysFontSize = SystemPropertyUtils.getInt("persist.system.vivo.fontsize", defaultFontSize);
                    i = defaultFontSize;
                    // Scales the weight by system size over default size. For example, weight 50
                    // with size 660 and default 550 gives 50*1.2 = 60, and the cast truncates any
                    // fraction.
                    weight = (int) (((float) weight) * (((float) sysFontSize) * 1.0f / ((float) i)));
                }
                return createVariationTypeface(weight, width);
            }
            return Typeface.DEFAULT;
        } else {
            return createVariationTypeface(weight, width);
        }
    }

    /**
     * 构建 Typeface
     */
    public static Typeface buildTypeface(String fontPath, String fontVariationSettings) {
        String key = fontPath + fontVariationSettings;
        if (fileTypefaceCache.containsKey(key)) {
            return fileTypefaceCache.get(key);
        }
        try {
            // If the Builder throws, the catch below returns null without caching. Callers of
            // createSystemTypeface and resolveTypeface can therefore receive null.
            Typeface typeface = fontVariationSettings.isEmpty() ? new Typeface.Builder(fontPath).build() : new Typeface.Builder(fontPath).setFontVariationSettings(fontVariationSettings).build();
            fileTypefaceCache.put(key, typeface);
            return typeface;
        } catch (Exception e) {
            LogUtils2.e("TextPaintUtil", "getTypeface exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * 判断默认字体文件是否链接到 vivo 字体
     */
    public static boolean isVivoFontLinked() {
        String originPath = "";
        try {
            // readlink throws when the path is missing or is not a symlink. originPath then stays
            // empty and the check below returns false.
            originPath = Os.readlink(vivoFontPath);
            LogUtils2.debug("TextPaintUtil", "Font Path: " + originPath);
        } catch (ErrnoException e) {
            LogUtils2.e("TextPaintUtil", "verifyDefaultFont exception: " + e.getMessage());
        }
        return originPath.contains(vivoFontName);
    }

}
