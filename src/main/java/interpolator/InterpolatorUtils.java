package interpolator;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/** Cubic Bezier easing curves through (0,0), the two control points and (1,1). */
public final class InterpolatorUtils {
    private InterpolatorUtils() {
    }

    public static Interpolator create(float x1, float y1, float x2, float y2) {
        return new PathInterpolator(x1, y1, x2, y2);
    }
}
