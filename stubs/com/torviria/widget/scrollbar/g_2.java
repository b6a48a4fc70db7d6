// Stand-in for the torviria fast-scroll bar builder under its minified name com.torviria.widget.scrollbar.g_2 (vendor
// UI library, not served): d sets the insets, g the vertical look, a() builds the bar for the list.
package com.torviria.widget.scrollbar;

import android.view.View;

public class g_2 {
    private final View target;
    private final int[] insets = new int[4];

    public g_2(View target) {
        this.target = target;
    }

    public g_2 d(int left, int top, int right, int bottom) {
        insets[0] = left;
        insets[1] = top;
        insets[2] = right;
        insets[3] = bottom;
        return this;
    }

    public g_2 g() {
        return this;
    }

    public f_2 a() {
        return new f_2(target);
    }
}
