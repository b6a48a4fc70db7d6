// Stand-in for com.torviria.core.utils.VThemeIconUtils (vendor UI library, not served): system colour and corner settings. The system's dynamic
// palette is absent here, so colours come from a fixed blue/grey palette by type and tone index.
package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;

public class VThemeIconUtils {
    public static final int MY_PRIMARY = 1;
    public static final int MY_NEUTRAL = 2;
    public static final int MY_INDEX_10 = 10;
    public static final int MY_INDEX_20 = 20;
    public static final int MY_INDEX_40 = 40;
    public static final int MY_INDEX_50 = 50;
    public static final int MY_INDEX_70 = 70;
    public static final int MY_INDEX_80 = 80;
    public static final int MY_INDEX_90 = 90;
    public static final int MY_INDEX_95 = 95;
    public static final int MY_INDEX_100 = 100;
    private static boolean followSystemColor = true;
    private static boolean followSystemFillet = true;

    /** Told the system colours: the dynamic palette, its night form, or the day colours. */
    public interface ISystemColorRom14 {
        void setMyDynamicColor();

        void setMyDynamicColorNightMode();

        void setSystemColorByDayModeRom14(int[] colors);

        void setSystemColorNightModeRom14(int[] colors);

        void setSystemColorRom13AndLess(float radius);

        void setViewDefaultColor();
    }

    /** Tone index 0 (black) to 100 (white) of the blue primary or the grey neutral. */
    public static int getMyDynamicColorByType(Context context, int type, int index) {
        float[] hsv = type == MY_PRIMARY ? new float[]{216f, 0.8f, 0f} : new float[]{216f, 0.05f, 0f};
        hsv[2] = Math.max(0f, Math.min(1f, index / 100f));
        return Color.HSVToColor(hsv);
    }

    public static int getThemeMainColor(Context context) {
        return getMyDynamicColorByType(context, MY_PRIMARY, MY_INDEX_40);
    }

    public static int getSystemPrimaryColor() {
        return Color.rgb(0x41, 0x6F, 0xFF);
    }

    public static boolean isSystemColorModeEnable() {
        return false;
    }

    public static boolean isBlackSystemColor(int[] colors) {
        return colors != null && colors.length > 0 && colors[0] == Color.BLACK;
    }

    public static int overlayColorWhite(int color) {
        return Color.rgb((Color.red(color) + 255) / 2, (Color.green(color) + 255) / 2, (Color.blue(color) + 255) / 2);
    }

    /** Corner level 0-3 (none, small, medium, large); the default is medium. */
    public static int getSystemFilletLevel() {
        return 2;
    }

    /** Corner radius in px for the style (a dp size) at the system level. */
    public static int getFilletByStyle(Context context, int style, boolean followSystem) {
        float dp = style >= 100 ? 12 : style;
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean getFollowSystemColor() {
        return followSystemColor;
    }

    public static void setFollowSystemColor(boolean follow) {
        followSystemColor = follow;
    }

    public static boolean getFollowSystemFillet() {
        return followSystemFillet;
    }

    public static void setFollowSystemFillet(boolean follow) {
        followSystemFillet = follow;
    }

    /** Tells the view its colours: without a system palette, the view keeps its defaults. */
    public static void setSystemColorOS4(Context context, boolean follow, ISystemColorRom14 view) {
        if (view != null) {
            view.setViewDefaultColor();
        }
    }
}
