// Stand-in for the torviria fast-scroll bar under its minified name com.torviria.widget.scrollbar.f_2 (vendor UI
// library, not served): the bar is not drawn here; its switches are kept and J() (relayout) re-reads the list.
package com.torviria.widget.scrollbar;

import android.view.View;

public class f_2 {
    private final View target;
    private boolean autoHide;
    private boolean visible;
    private float translation;

    f_2(View target) {
        this.target = target;
    }

    /** auto hide */
    public void g0(boolean hide) {
        autoHide = hide;
    }

    /** shown */
    public void h0(boolean show) {
        visible = show;
    }

    /** the list's overscroll translation: the bar moves with it */
    public void K(float translation) {
        this.translation = translation;
    }

    /** the list's size changed */
    public void J() {
        target.invalidate();
    }
}
