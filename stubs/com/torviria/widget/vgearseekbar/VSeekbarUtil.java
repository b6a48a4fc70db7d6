// Stand-in for the vendor seek bar's helpers com.torviria.widget.vgearseekbar.VSeekbarUtil (vendor UI library, not
// served): the seek bar's drawables (a rounded track with its progress layers, round thumbs, a tick dot), sizes and
// device switches. This machine runs no vendor ROM: not overseas, no vendor fillet or ripple settings.
package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

public class VSeekbarUtil {
    public static final boolean IS_OVERSEAS = false;
    /** room kept around the track for the thumb, px */
    public static final int MIN_RESERVED_HEIGHT = 36;
    public static final int MIN_RESERVED_HEIGHT_COMPAT = 24;
    public static final int MIN_RESERVED_WIDTH = 36;
    public static final int MIN_RESERVED_WIDTH_COMPAT = 24;
    /** extra distance over the stretch limit before the stretch stops growing, px */
    public static final int STRETCH_ATTENUATION_OFFSET = 20;
    /** inner disc of the stretch thumb, px */
    public static final int STRETCH_INNER_THUMB_DIAMETER = 12;

    public static boolean isOverseasVos6(Context context) {
        return false;
    }

    public static boolean isSupportRadius(Context context) {
        return true;
    }

    public static boolean isSupportStretch(Context context) {
        return true;
    }

    public static boolean isRippleDisabled(Context context) {
        return false;
    }

    public static boolean isIgnoreSystemFillet(Context context) {
        return true;
    }

    /** the colour at the given share of its alpha */
    public static int changeTransparency(int color, float share) {
        return Color.argb(Math.round(Color.alpha(color) * share), Color.red(color), Color.green(color), Color.blue(color));
    }

    private static int dp(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private static Drawable disc(int size, int color, int ringColor, int ring) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(color);
        if (ring > 0) {
            d.setStroke(ring, ringColor);
        }
        d.setSize(size, size);
        return d;
    }

    public static Drawable getThumbDrawable(Context context, int color, int ringColor) {
        return disc(dp(context, 20), color, ringColor, dp(context, 2));
    }

    public static Drawable getThumbDrawableVos6(Context context, int color, int ringColor, boolean compatible) {
        return disc(dp(context, compatible ? 20 : 24), color, ringColor, dp(context, 2));
    }

    public static Drawable getMiddleThumbDrawable(Context context, int color, int ringColor) {
        return disc(dp(context, 16), color, ringColor, dp(context, 2));
    }

    public static Drawable getSmallThumbDrawable(Context context, int color, int ringColor) {
        return disc(dp(context, 12), color, ringColor, dp(context, 1));
    }

    /** a tick: a dot (or a rounded bar) of the given size */
    public static Drawable getTickMarkDrawable(int width, int height, int color, boolean rounded, float radius) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(rounded ? GradientDrawable.RECTANGLE : GradientDrawable.OVAL);
        if (rounded) {
            d.setCornerRadius(radius);
        }
        d.setColor(color);
        d.setSize(width, height);
        return d;
    }

    private static Drawable bar(int color, float radius) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(radius);
        return d;
    }

    /** the track: background, secondary progress and progress layers (android.R.id ids), clipped by the level (the disabled look is the platform's) */
    public static Drawable getSeekBarBackgroundDrawableRom13(Context context, int background, int progress,
                                                             int secondary, int height, boolean corner,
                                                             boolean disabledAlpha) {
        float radius = corner ? height / 2f : 0f;
        LayerDrawable d = new LayerDrawable(new Drawable[]{bar(background, radius),
                new ClipDrawable(bar(secondary, radius), Gravity.START, ClipDrawable.HORIZONTAL),
                new ClipDrawable(bar(progress, radius), Gravity.START, ClipDrawable.HORIZONTAL)});
        d.setId(0, android.R.id.background);
        d.setId(1, android.R.id.secondaryProgress);
        d.setId(2, android.R.id.progress);
        return d;
    }

    public static Drawable getSeekBarBackgroundDrawableVos6(Context context, int background, int progress,
                                                            int secondary, int height, boolean corner) {
        return getSeekBarBackgroundDrawableRom13(context, background, progress, secondary, height, corner, false);
    }
}
