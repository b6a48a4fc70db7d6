// Stand-in for com.torviria.core.utils.VRoundedCornerDrawable (vendor UI library, not served): a filled rounded rect, optionally stroked.
package com.torviria.core.utils;

import android.graphics.drawable.GradientDrawable;

public class VRoundedCornerDrawable extends GradientDrawable {
    public VRoundedCornerDrawable(int radius, int color) {
        setCornerRadius(radius);
        setColor(color);
    }

    public VRoundedCornerDrawable(int radius, int color, int strokeWidth, int strokeColor) {
        this(radius, color);
        setStroke(strokeWidth, strokeColor);
    }

    public void setDrawG2RoundRectRadii(boolean g2) {
    }
}
