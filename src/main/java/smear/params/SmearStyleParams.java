package smear.params;

/**
 * Mutable static style values for a smear: two counts, blend, opacity and strength factors,
 * sampling counts, x and y scale, five colors held as ints, a line width and a 4000 ms duration.
 */
public class SmearStyleParams {
    public static int minCount = 10;
    public static int maxCount = 8;
    public static float blendFactor = 0.8f;
    public static float opacityFactor = 0.6f;
    public static float strength = 2f;
    public static int sampleCount = 20;
    public static int perSide = 20;
    public static float scaleX = 1f;
    public static float scaleY = 1f;
    public static int colorStart = -35724;
    public static int colorMid = -17017;
    public static int colorEnd = -8399620;
    public static int colorHighlight = -10779905;
    public static int colorShadow = -4417025;
    public static float lineWidth = 6f;
    public static int durationMs = 4000;
}
