/*
 * Chooses and caches typefaces for text views. getTextTypeface branches on the ROM version. On 14
 * or later it fetches a platform typeface by reflection for the given weight. Below that it builds
 * a variable font from system font files with weight and width axes, optionally scaling the weight
 * by the user's font size. Both caches are static HashMaps, so repeated requests reuse one
 * Typeface. getVivoTypeface falls back to Typeface.DEFAULT on failure, while loadTypeface returns
 * null, which getVariableTypeface and getTextTypeface pass on.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.FtBuild;
import android.provider.Settings;
import android.system.Os;
import android.widget.TextView;

import com.vivo.tipshelper.util.common.ReflectUtil;
import com.vivo.tipshelper.util.common.SLog;

import java.lang.reflect.Method;
import java.util.HashMap;

public class TipsTypeFaceUtils {


    /**
     * Keyed by file path plus variation settings; a failed load is not cached, so the next call
     * retries it.
     */
    private static HashMap<String, Typeface> fontCache = new HashMap();

    /**
     * Read once when the class loads; custom font sizes are divided by it to get the weight scale.
     */
    private static final int DEFAULT_FONT_SIZE = ReflectUtil.getSystemProperties("persist.vivo.defaultsize", 550);

    //getVivoTypeface 获取到的字体缓存
    private static HashMap<String, Typeface> vivoTypefaceCache = new HashMap();

    /**
     * 根据字重和宽度拼接可变字体设置并获取字体
     *
     * @param weight 字重
     * @param width  宽度
     * @return 对应的字体，加载失败时为 null
     */
    public static Typeface getVariableTypeface(int weight, int width) {
        String fontVariationSettings;
        // Weight is multiplied by 10 for the axis value, so weight 70 with width 0 gives "'wght'
        // 700". Two zeros give an empty string, which createTypeface maps to the non-variable
        // font.
        if (weight == 0 && width == 0) {
            fontVariationSettings = "";
        } else if (width == 0) {
            fontVariationSettings = "'wght' " + weight * 10;
        } else if (weight == 0) {
            fontVariationSettings = "'wght' " + width * 100;
        } else {
            // Weight 50 and width 1 give "'wght' 500,'wdth' 100".
            fontVariationSettings = "'wght' " + weight * 10 + ",'wdth' " + width * 100;
        }
        return createTypeface(fontVariationSettings);
    }


    /**
     * 通过反射调用 Typeface.getVivoTypeface 获取字体，结果按 fileName + weight 缓存
     *
     * @param weight   可变字体的weight可选值
     * @param fileName 缓存 key 的前缀
     * @return 获取失败时返回 Typeface.DEFAULT
     */
    public static Typeface getVivoTypeface(int weight, String fileName) {
        // fileName and weight are joined with no separator; fileName only forms the cache key and
        // is not passed to the reflected method.
        String key = fileName + weight;
        if (vivoTypefaceCache.containsKey(key)) {
            SLog.d("Util-TipsTypeFaceUtils", "mVivoTypefaces containsKey key:" + key + ", mVivoTypefaces size:" + vivoTypefaceCache.size());
            return vivoTypefaceCache.get(key);
        }

        try {
            Class clazz = Class.forName("android.graphics.Typeface");
            // Looked up again on each cache miss; a missing method throws, and the catch below
            // leads to Typeface.DEFAULT.
            Method method = clazz.getDeclaredMethod("getVivoTypeface", int.class);
            if (method != null) {
                method.setAccessible(true);
                Object object = method.invoke(clazz, weight);
                // A result that is not a Typeface is not cached and falls through to
                // Typeface.DEFAULT.
                if (object instanceof Typeface) {
                    Typeface typeface = (Typeface) object;
                    vivoTypefaceCache.put(key, typeface);
                    return typeface;
                }
            }
        } catch (Exception e) {
            SLog.e("Util-TipsTypeFaceUtils", "getVivoTypeface error :" + e.getMessage());
        }
        return Typeface.DEFAULT;
    }

    public static Typeface getTextTypeface(TextView view, int weight, int style, boolean isUseBbkFont, boolean customFontSize) {
        // On this branch style, isUseBbkFont and customFontSize are ignored; only weight and the
        // font-link check decide the result.
        if (FtBuild.getRomVersion() >= 14.0f) {
            String fontName = "default";

            if (!isBbkFontLinked()) {
                //获取字体style
                int style2 = Settings.Global.getInt(view.getContext().getContentResolver(), "cur_old_def_font_type", 0);
                if (1 != style2) {
                    //字体未链接 BBK 字库，则使用系统字体
                    return Typeface.DEFAULT;
                }
                //使用 vivoqihei 字体
                fontName = "vivoqihei";
            }
            // fontName only changes the cache key, so each name is cached separately even though
            // the reflected call gets the same weight.
            return getVivoTypeface(weight, fontName);
        }


        if (isUseBbkFont) {
            if (isBbkFontLinked()) {
                if (customFontSize) {
                    int fontsize = ReflectUtil.getSystemProperties("persist.system.vivo.fontsize", DEFAULT_FONT_SIZE);
                    // Weight scales by the current font size over DEFAULT_FONT_SIZE: 660 against
                    // 550 gives 1.2, so weight 50 becomes 60.
                    float percent = (float) fontsize * 1.0f / (float) DEFAULT_FONT_SIZE;
                    weight = (int) ((float) weight * percent);
                }
                // style is passed on as the width argument.
                return getVariableTypeface(weight, style);
            } else {
                //字体未链接 BBK 字库，则使用系统字体
                return Typeface.DEFAULT;
            }
        } else {
            return getVariableTypeface(weight, style);
        }
    }


    public static Typeface createTypeface(String fontVariationSettings) {
        // An empty settings string loads a fixed static font file; any other string loads the
        // variable font file with those settings applied.
        if (fontVariationSettings.isEmpty()) {
            // 若无变化，则加载默认字体
            return loadTypeface("system/fonts/HYLiLiangHeiJ.ttf", "");

        } else {
            // 若有变化，则加载可变字体
            return loadTypeface("system/fonts/DroidSansFallbackMonster.ttf", fontVariationSettings);
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    public static Typeface loadTypeface(String filePath, String fontVariationSettings) {
        // Path and settings are concatenated, so one file with different settings is cached
        // separately.
        String key = filePath + fontVariationSettings;
        if (fontCache.containsKey(key)) {
            return fontCache.get(key);
        } else {
            try {
                Typeface result;
                if (fontVariationSettings.isEmpty()) {
                    result = new Typeface.Builder(filePath).build();
                } else {
                    result = new Typeface.Builder(filePath).setFontVariationSettings(fontVariationSettings).build();
                }
                fontCache.put(key, result);
                return result;
            } catch (Exception e) {
                SLog.d("Util-TipsTypeFaceUtils", "getTypeface exception: " + e.getMessage());
                return null;
            }
        }
    }

    private static boolean isBbkFontLinked() {
        // A property value of "yes" returns false at once, without reading the link.
        String product = ReflectUtil.getSystemProperties("ro.vivo.product.overseas", "no");
        if ("yes".equals(product)) {
            return false;
        }

        String fontPath = "";
        try {
            // The link location depends on the SDK level, with one path above 30 and another
            // otherwise; if readlink fails, fontPath stays empty and the method returns false.
            fontPath = Os.readlink(Build.VERSION.SDK_INT > 30 ? "/data/vfonts/VivoFont.ttf" : "/data/fonts/VivoFont.ttf");
            SLog.d("Util-TipsTypeFaceUtils", "Font Path: " + fontPath);
        } catch (Exception e) {
            SLog.e("Util-TipsTypeFaceUtils", "e = " + e);
        }
        // True only when the link target's path contains the expected fallback font name.
        return fontPath.contains("DroidSansFallbackBBK");
    }
}
