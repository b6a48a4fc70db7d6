/*
 * Holds global, mutable layout sizes whose defaults suit lower-resolution screens, plus a scale
 * factor of 0.94. adjustForResolution overwrites only a subset of them, and scale becomes 1, when
 * CastUtils.isNotLowResolution reports a higher resolution. It must run before any code reads or
 * caches these values, and the fields it leaves alone keep their defaults on both paths.
 */
package com.vivo.castmodule;

import android.content.Context;

import com.vivo.castmodule.common.utils.CastUtils;

public abstract class DimensionConfig {
    public static int maxWidth = 640;
    public static int padding = 32;
    public static int margin = 16;
    public static int textSize = 23;
    public static int strokeWidth = 6;

    public static int portraitBallWidth = 197;
    public static int portraitBallHeight = 175;
    public static int landscapeBallWidth = 197;
    public static int landscapeBallHeight = 175;

    public static int iconSize = 40;
    public static int containerWidth = 248;
    public static int containerHeight = 554;

    public static int cornerRadius = 75;
    public static int titleSize = 19;
    public static int borderWidth = 2;
    public static int spacing = 8;
    public static int shadowRadius = 5;
    public static int iconPadding = 16;
    public static int labelSize = 18;

    public static int thumbnailWidth = 230;
    public static int thumbnailHeight = 132;
    public static int menuWidth = 120;
    public static int menuItemHeight = 34;
    public static int menuPadding = 6;
    public static int menuTextSize = 24;

    public static float scale = 0.94f;

    /**
     * Calling this more than once gives the same result, and when the check is false nothing is
     * changed, so the values already held stay as they are.
     */
    public static void adjustForResolution(Context context) {
        if (CastUtils.isNotLowResolution(context)) {
            scale = 1f;
            maxWidth = 787;
            padding = 36;
            strokeWidth = 8;
            containerWidth = 275;
            containerHeight = 619;
            spacing = 9;
            shadowRadius = 8;
            iconPadding = 20;
        }
    }
}
