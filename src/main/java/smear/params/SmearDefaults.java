/*
 * Same glow setup as the circle-search defaults, but with a 500 dp size. The five colors are fixed
 * from blurRadius and spreadWidth when the class loads, and later changes to those floats leave
 * them unchanged.
 */
package smear.params;

import color.ColorUtils;

public class SmearDefaults {
    public static float blurRadius = 1.6f;
    public static float spreadWidth = 4f;
    public static int colorCore = ColorUtils.makeGlowColor(-14430465, blurRadius, spreadWidth);
    public static int colorInner = ColorUtils.makeGlowColor(-14448129, blurRadius, spreadWidth);
    public static int colorMiddle = ColorUtils.makeGlowColor(-5867009, blurRadius, spreadWidth);
    public static int colorOuter = ColorUtils.makeGlowColor(-235903, blurRadius, spreadWidth);
    public static int colorEdge = ColorUtils.makeGlowColor(-98731, blurRadius, spreadWidth);
    public static float sizeDp = 500f;
}
