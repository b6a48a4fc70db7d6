/*
 * Even-odd ray-casting test for a point in a polygon: it counts edges crossed by a horizontal ray
 * from the point toward larger x, and an odd count means inside.
 */
package displayutil;

import android.graphics.Point;

import java.util.List;

public class PolygonHitTester {
    public static boolean contains(Point loc, List<Point> vPolygon) {
        int collision = 0;
        for (int index = 0; index < vPolygon.size(); index++) {
            Point current = vPolygon.get(index);
            // The modulo closes the polygon from the last vertex back to the first; an empty list
            // counts nothing and returns false.
            Point next = vPolygon.get((index + 1) % vPolygon.size());
            if (current.y == next.y) {
                continue;
            }
            // The half-open range [min, max) counts a vertex shared by two crossing edges only
            // once.
            if (loc.y < Math.min(current.y, next.y)) {
                continue;
            }
            if (loc.y >= Math.max(current.y, next.y)) {
                continue;
            }
            double dy = next.y - current.y;
            if (Double.compare(dy, 0) == 0) {
                // avoid dividing by zero
                dy = 1.0;
            }
            // The x where the edge meets the ray's row; for edge (0,0)-(10,10) and point (3,5) it
            // gives 5, which is greater than 3, so that edge counts.
            double x = (double) (loc.y - current.y) * (double) (next.x - current.x) / dy + (double) current.x;
            if (x > loc.x) {
                collision++;
            }
        }
        return collision % 2 == 1;
    }
}
