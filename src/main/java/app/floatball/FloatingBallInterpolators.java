/*
 * Shared cubic-bezier timing curves for floating-ball animations; each PathInterpolator takes the
 * two control points (x1, y1, x2, y2) of a curve from (0,0) to (1,1).
 */
package app.floatball;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public class FloatingBallInterpolators {
    public static final Interpolator EASE_IN_OUT = new PathInterpolator(0.08F, 0.05F, 0.53F, 1.0F);
    public static final Interpolator EASE_OUT_FAST = new PathInterpolator(0.17F, 0.17F, 0.39F, 1.0F);
    public static final Interpolator EASE_OUT_SLOW = new PathInterpolator(0.16F, 0.43F, 0.36F, 1.0F);

    public FloatingBallInterpolators() {
    }
}
