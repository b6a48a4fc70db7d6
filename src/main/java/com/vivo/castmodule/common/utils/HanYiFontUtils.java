/*
 * Builds Typeface objects for UI text, with a path chosen by ROM version. On ROM 14 and later it
 * calls a hidden Typeface.getVivoTypeface method through reflection, keyed by a font variant. On
 * older ROMs it builds variable-font typefaces from fixed font files, with 'wght' and 'wdth'
 * variation settings. The four-argument setHanYiTypeface is the main entry; it uses
 * verifyDefaultFont, which reads the symlink at FONT_PATH, to decide whether the user's current
 * font is the default one. Results are cached in two maps: one keyed by variant plus weight, the
 * other keyed by font path plus variation string.
 */
package com.vivo.castmodule.common.utils;

import android.graphics.Typeface;
import android.os.Build;
import android.os.FtBuild;
import android.provider.Settings;
import android.system.ErrnoException;
import android.system.Os;
import android.util.Log;

import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.SystemProperties;
import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class HanYiFontUtils {

    private static final boolean needChange = true;

    private static final boolean needChangeWeight = false;

    private static final String TAG = "HanYiFontUtils";

    private static final String HAN_YI_TTF = "system/fonts/DroidSansFallbackMonster.ttf";

    private static final String HAN_YI_Hei_TTF = "system/fonts/HYLiLiangHeiJ.ttf";

    private static final ConcurrentHashMap<String, Typeface> mTypefacesCache =
            new ConcurrentHashMap<>();

    public static String DEFAULT_FONT = "DroidSansFallbackBBK";

    public static String FONT_PATH;

    /**
     * Read once at class load from a system property, falling back to 550. It is the denominator
     * of the weight-scaling ratio in setHanYiTypeface.
     */
    public static final int DEFAULT_WEIGHT =
            SystemProperties.getInt("persist.vivo.defaultsize", 550);

    /**
     * Holds the scaling ratio computed by the most recent older-ROM call that had needChange set.
     */
    private static float sMultiple = 0f;

    /**
     * A plain HashMap, unlike mTypefacesCache, which is a ConcurrentHashMap. Keys are variant
     * followed by weight, as built in getVivoTypeface.
     */
    private static HashMap<String, Typeface> mVivoTypefaces = new HashMap<>();

    static {
        // Picks the symlink location by API level: anything above R (API 30) uses the /data/vfonts
        // directory, older releases use /data/fonts.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            FONT_PATH = "/data/vfonts/VivoFont.ttf";
        } else {
            FONT_PATH = "/data/fonts/VivoFont.ttf";
        }
    }

    /**
     * The cache key joins variant and weight, so "default" with 500 gives "default500". Only the
     * weight is passed to the hidden method; the variant affects only the key. Only a Typeface
     * result is cached. A failed or non-Typeface call returns Typeface.DEFAULT without caching, so
     * the lookup is retried on the next call.
     */
    public static Typeface getVivoTypeface(int weight, String variant) {
        String itemKey = variant + weight;
        if (mVivoTypefaces.containsKey(itemKey)) {
            Log.i(TAG, "mVivoTypefaces containsKey key:" + itemKey + ", mVivoTypefaces size:" + mVivoTypefaces.size());
            return mVivoTypefaces.get(itemKey);
        }
        try {
            Class<?> typefaceClass = Class.forName("android.graphics.Typeface");
            Method getVivoTypeface = typefaceClass.getDeclaredMethod("getVivoTypeface", int.class);
            if (getVivoTypeface != null) {
                getVivoTypeface.setAccessible(true);
                // For a static method, Method.invoke ignores the receiver argument, so passing the
                // Class object here has no effect on the call.
                Object result = getVivoTypeface.invoke(typefaceClass, weight);
                if (result instanceof Typeface) {
                    Typeface typeface = (Typeface) result;
                    mVivoTypefaces.put(itemKey, typeface);
                    return typeface;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getVivoTypeface error :" + e.getMessage());
        }
        return Typeface.DEFAULT;
    }

    /**
     * Shorthand for width 0, with both the default-font check and system weight scaling turned on.
     */
    public static Typeface setHanYiTypeface(int weight) {
        return setHanYiTypeface(weight, 0, true, true);
    }

    /**
     * Keys join path and variation. For example, HAN_YI_TTF with "'wght' 500" is cached under the
     * path followed by that text. fontVariation must be non-null because isEmpty is called on it.
     * A build that throws returns null, and nothing is cached, so the same key is tried again next
     * time.
     */
    public static Typeface setTypeface(String fontPath, String fontVariation) {
        String key = fontPath + fontVariation;
        if (mTypefacesCache.containsKey(key)) {
            return mTypefacesCache.get(key);
        }
        try {
            Typeface typeface;
            // An empty variation builds the file with its default axis values; otherwise the
            // settings string is applied to the builder.
            if (!fontVariation.isEmpty()) {
                typeface = new Typeface.Builder(fontPath)
                        .setFontVariationSettings(fontVariation)
                        .build();
            } else {
                typeface = new Typeface.Builder(fontPath).build();
            }
            mTypefacesCache.put(key, typeface);
            return typeface;
        } catch (Exception e) {
            EasyLog.debug(TAG, "getTypeface exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns true only when the resolved target of FONT_PATH contains DEFAULT_FONT. A failed
     * readlink is logged and leaves the path empty, which does not contain DEFAULT_FONT.
     */
    public static boolean verifyDefaultFont() {
        String fontPath = "";
        try {
            fontPath = Os.readlink(FONT_PATH);
            EasyLog.debug(TAG, "Font Path: " + fontPath);
        } catch (ErrnoException e) {
            EasyLog.warn(TAG, "verifyDefaultFont: e " + e);
        }
        return fontPath.contains(DEFAULT_FONT);
    }

    /**
     * Turns integer weight and width into a font variation string, with weight scaled by 10 and
     * width by 100. For example, weight 55 and width 0 give "'wght' 550", and weight 55 with width
     * 1 gives "'wght' 550,'wdth' 100". When both are 0 the string is empty, which selects the
     * unvaried font in the single-argument overload.
     */
    public static Typeface setHanYiTypeface(int weight, int width) {
        String font_variation;
        if ((weight == 0) && width == 0) {
            // 默认粗细、宽度
            font_variation = "";
        } else {
            if (width == 0) {
                // 只设置粗细
                font_variation = "'wght' " + weight * 10;
            } else if (weight == 0) {
                font_variation = "'wght' " + width * 100;
            } else {
                // 粗细与宽度同时设置
                font_variation = "'wght' " + weight * 10 + ",'wdth' " + width * 100;
            }
        }
        return setHanYiTypeface(font_variation);
    }

    /**
     * On ROM 14 and later, the width, useFont and needChange arguments are not used and the weight
     * passes through unscaled. The variant is "default" when the default font is active, or
     * "vivoqihei" when the global setting cur_old_def_font_type is 1; otherwise Typeface.DEFAULT
     * is returned. On older ROMs, useFont requires the default font to be active, and needChange
     * scales weight by the system weight over DEFAULT_WEIGHT.
     */
    public static Typeface setHanYiTypeface(int weight,int width,boolean useFont,boolean needChange) {
        if (FtBuild.getRomVersion() >= 14.0f) {
            String fontType = "";
            if(verifyDefaultFont()){
                fontType = "default";
            } else {
                // The ContentResolver comes from the context held by CastContextProvider, and the
                // setting defaults to 0 when it is absent.
                int curOldDefFontType = Settings.Global.getInt(CastContextProvider.getInstance().getContext().getContentResolver(), "cur_old_def_font_type", 0);
                if (curOldDefFontType == 1) {
                    fontType = "vivoqihei";
                }else{
                    return Typeface.DEFAULT;
                }
            }
            return getVivoTypeface(weight, fontType);
        } else {
            if (useFont) {
                if (HanYiFontUtils.verifyDefaultFont()) {
                    // needChange here is the method parameter, which shadows the static field of
                    // the same name.
                    if (needChange) {
                        int sysWeight = SystemProperties.getInt("persist.system.vivo.fontsize", DEFAULT_WEIGHT);
                        sMultiple = sysWeight * 1.0f / DEFAULT_WEIGHT;
                        // The compound assignment casts the float product back to int, truncating
                        // it. With a system weight of 660 and a default of 550 the ratio is 1.2,
                        // so weight 41 becomes 49.2 and then 49.
                        weight *= sMultiple;
                    }
                    return HanYiFontUtils.setHanYiTypeface(weight, width);
                } else {
                    return Typeface.DEFAULT;
                }
            } else {
                // With useFont false, both the default-font check and the weight scaling are
                // skipped.
                return HanYiFontUtils.setHanYiTypeface(weight, width);
            }
        }
    }

    /**
     * An empty variation uses the Hei font file with no settings; any other variation is applied
     * to the DroidSansFallbackMonster file.
     */
    public static Typeface setHanYiTypeface(String fontVariation) {
        if (fontVariation.isEmpty()) {
            return setTypeface(HAN_YI_Hei_TTF,"");
        } else {
            return setTypeface(HAN_YI_TTF, fontVariation);
        }
    }
}
