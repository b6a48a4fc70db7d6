package color;

import android.graphics.Color;

/**
 * Colour helpers of the light effects.
 */
public final class ColorUtils {
    private ColorUtils() {
    }

    /**
     * The colour of a glow that stays solid over spreadWidth and fades out over blurRadius beyond it: the
     * colour keeps its red, green and blue, and its alpha is scaled by the solid share of the glow's width.
     */
    public static int makeGlowColor(int color, float blurRadius, float spreadWidth) {
        float width = Math.max(0f, spreadWidth) + Math.max(0f, blurRadius);
        float share = width > 0f ? Math.max(0f, spreadWidth) / width : 1f;
        int alpha = Math.round(Color.alpha(color) * share);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
