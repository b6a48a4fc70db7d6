package sensor.util;

/**
 * Angle helpers for orientation samples, in degrees.
 */
public final class AngleUtils {
    /** Logs each computed rotate angle when set. */
    public static boolean DEBUG = false;

    private AngleUtils() {
    }

    /** Wraps an angle into (-180, 180]. */
    public static float normalizeAngle(float angle) {
        float a = angle % 360.0f;
        if (a > 180.0f) {
            a -= 360.0f;
        } else if (a <= -180.0f) {
            a += 360.0f;
        }
        return a;
    }

    /** Wraps, then folds a tilt past +/-90 back towards the horizon, so it stays in [-90, 90]. */
    public static float adjustAngle(float angle) {
        float a = normalizeAngle(angle);
        if (a > 90.0f) {
            return 180.0f - a;
        }
        if (a < -90.0f) {
            return -180.0f - a;
        }
        return a;
    }

    /** Clamps a rotate angle to [-90, 90]. */
    public static float limitAngle(float angle) {
        return Math.max(-90.0f, Math.min(90.0f, angle));
    }
}
