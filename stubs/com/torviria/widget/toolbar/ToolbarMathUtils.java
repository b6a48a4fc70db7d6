// Stand-in for the vendor toolbar's maths com.torviria.widget.toolbar.ToolbarMathUtils (vendor UI library, not
// served): lerps and a descendant's rectangle in an ancestor's coordinates.
package com.torviria.widget.toolbar;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class ToolbarMathUtils {
    public static float lerp(float start, float end, float fraction) {
        return start + (end - start) * fraction;
    }

    /** lerp of start..end while fraction runs from rangeStart to rangeEnd; clamped outside it */
    public static float lerpInRange(float start, float end, float rangeStart, float rangeEnd, float fraction) {
        if (rangeEnd == rangeStart) {
            return fraction < rangeStart ? start : end;
        }
        float f = (fraction - rangeStart) / (rangeEnd - rangeStart);
        return lerp(start, end, Math.max(0f, Math.min(1f, f)));
    }

    /** the descendant's bounds in the ancestor's coordinates */
    public static void getDescendantRect(ViewGroup ancestor, View descendant, Rect out) {
        out.set(0, 0, descendant.getWidth(), descendant.getHeight());
        if (descendant.getParent() != null) {
            ancestor.offsetDescendantRectToMyCoords(descendant, out);
        }
    }
}
