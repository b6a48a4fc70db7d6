/*
 * Mutable static tuning values for smear radii, trail count, fade speed, length, three scale steps
 * and pulsing. None is final, so a change made by any caller applies to every user.
 */
package smear.params;

public class SmearConstants {
    public static float innerRadius = 15f;
    public static float outerRadius = 15f;
    public static float edgeRadius = 15f;
    public static int trailCount = 10;
    public static float fadeSpeed = 5f;
    public static float maxLength = 60f;
    public static float scaleMin = 1.5f;
    public static float scaleMid = 3f;
    public static float scaleMax = 4f;
    public static float pulseRate = 8f;
    public static float pulseDepth = 2f;
}
