package ui.motion;

/**
 * Static spring and timing tuning values. The first six are package-private and the rest public.
 * None is final, so a change reaches every reader.
 */
public class SpringParams {
    static int springDurationMs = 2300;
    static long frameIntervalMs = 700L;
    static int animDurationMs = 12000;
    static float overshootRatio = 1.5f;
    static int timeoutMs = 180000;
    static float decayFactor = 2f;
    public static float maxStretchDistance = 230f;
    public static float snapDistance = 27f;
    public static float damping = 2;
    public static float scaleFactor = 1;
    public static float minVelocity = 20;
    public static float pullDistance = 145f;
    public static float returnDelay = 20;
}
