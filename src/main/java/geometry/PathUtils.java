package geometry;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;

/**
 * Path helpers.
 */
public final class PathUtils {
    private PathUtils() {
    }

    /** The points along a path, its curves flattened to lines within half a pixel. */
    public static ArrayList<PointF> toPoints(Path path) {
        float[] approx = path.approximate(0.5f);
        ArrayList<PointF> points = new ArrayList<>(approx.length / 3);
        for (int i = 0; i + 2 < approx.length; i += 3) {
            points.add(new PointF(approx[i + 1], approx[i + 2]));
        }
        return points;
    }
}
