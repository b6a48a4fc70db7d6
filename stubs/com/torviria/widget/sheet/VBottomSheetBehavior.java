// Stand-in for com.torviria.widget.sheet.VBottomSheetBehavior (vendor UI library, not served): the state of a
// bottom sheet (3 expanded, 4 collapsed, 5 hidden) and the callbacks told of its changes.
// Minified names: R addBottomSheetCallback, S0 setState, i0 getState, n0 isHideable, F0 setExpandedOffset.
package com.torviria.widget.sheet;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class VBottomSheetBehavior<V extends View> {
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;

    /** Sheet callback: a drag started/ended, dragging, slide, settle, state change. */
    public abstract static class h_2 {
        public void a(boolean isDragging) {
        }

        public void b(View bottomSheet, boolean isDragging) {
        }

        public void c(View bottomSheet, float slideOffset, int deltaY, int offset) {
        }

        public void d() {
        }

        public void e(View bottomSheet, int newState) {
        }
    }

    private final List<h_2> callbacks = new ArrayList<>();
    private int state = STATE_EXPANDED;
    V sheet;

    public void R(h_2 callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void S0(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        if (sheet != null) {
            sheet.setVisibility(newState == STATE_HIDDEN ? View.GONE : View.VISIBLE);
        }
        for (h_2 c : new ArrayList<>(callbacks)) {
            c.e(sheet, newState);
        }
    }

    /** the sheet's distance from the top of the screen when expanded: the sheet here is as tall as its content */
    public void F0(int offset) {
    }

    public int i0() {
        return state;
    }

    /** isHideable: the sheet can always be hidden */
    public boolean n0() {
        return true;
    }
}
