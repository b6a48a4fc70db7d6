/*
 * Static defaults for the circle-search glow: a blur radius and spread width, five glow colors
 * built from them, and a size in dp.
 */
package smear.params;

import color.ColorUtils;

public class CircleSearchDefaults {
    public static float blurRadius = 1.6f, spreadWidth = 4f;
    /**
     * The colors are computed once, at class initialisation, so later changes to blurRadius or
     * spreadWidth do not update them.
     */
    public static int colorCore = ColorUtils.makeGlowColor(-14430465, blurRadius, spreadWidth);
    public static int colorInner = ColorUtils.makeGlowColor(-14448129, blurRadius, spreadWidth);
    public static int colorMiddle = ColorUtils.makeGlowColor(-5867009, blurRadius, spreadWidth);
    public static int colorOuter = ColorUtils.makeGlowColor(-235903, blurRadius, spreadWidth);
    public static int colorEdge = ColorUtils.makeGlowColor(-98731, blurRadius, spreadWidth);
    public static float sizeDp = 300f;
}
