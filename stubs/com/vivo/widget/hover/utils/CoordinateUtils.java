// Stand-in for com.vivo.widget.hover.utils.CoordinateUtils (the vendor hover-pointer library, not served): measures
// where each target's view lies relative to the decor or parent that the hover view is drawn over.
package com.vivo.widget.hover.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.vivo.widget.hover.view.TargetView;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CoordinateUtils {

    /** Places the parent-style targets relative to parent, with the shadow's size where one is set. */
    public static void unitedTargetAxis(ViewGroup parent, List<TargetView> targets, int shadowWidth, int shadowHeight) {
        if (parent == null || targets == null) {
            return;
        }
        for (TargetView target : targets) {
            if (shadowWidth > 0 && shadowHeight > 0) {
                target.setWidth(shadowWidth);
                target.setHeight(shadowHeight);
            }
            place(parent, target, true);
        }
    }

    /** Places the targets of one group relative to decor; with hide, a target whose view is not shown leaves hit tests. */
    public static void computeTargetsPosition(ViewGroup decor, View parent, Map<View, List<TargetView>> targets,
                                              boolean hide) {
        List<TargetView> list = parent == null ? null : targets.get(parent);
        if (list == null) {
            return;
        }
        for (TargetView target : list) {
            place(decor, target, hide);
        }
    }

    public static void computeAllTargetsPosition(ViewGroup decor, Map<View, List<TargetView>> targets) {
        for (View parent : targets.keySet()) {
            computeTargetsPosition(decor, parent, targets, true);
        }
    }

    /** True when no part of the view shows on screen. */
    public static boolean isViewCovered(View view) {
        return view == null || !view.isShown() || !view.getGlobalVisibleRect(new Rect());
    }

    public static void updateVivoTitleView(View parent, Map<View, List<TargetView>> targets) {
        dropDetached(parent, targets);
    }

    public static void updateVToolbar(View parent, Map<View, List<TargetView>> targets) {
        dropDetached(parent, targets);
    }

    public static void updateNavigationTitle(View parent, Map<View, List<TargetView>> targets) {
        dropDetached(parent, targets);
    }

    /** A title bar's menu items come and go: targets whose view has left the bar are dropped. */
    private static void dropDetached(View parent, Map<View, List<TargetView>> targets) {
        List<TargetView> list = parent == null ? null : targets.get(parent);
        if (list == null) {
            return;
        }
        for (Iterator<TargetView> it = list.iterator(); it.hasNext(); ) {
            if (!isDescendant(parent, it.next().getTargetView())) {
                it.remove();
            }
        }
    }

    private static boolean isDescendant(View ancestor, View view) {
        for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
            if (p == ancestor) {
                return true;
            }
        }
        return false;
    }

    private static void place(View reference, TargetView target, boolean hide) {
        View view = target.getTargetView();
        if (!view.isShown()) {
            if (hide) {
                target.hide();
            }
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int left = at[0];
        int top = at[1];
        if (reference != null) {
            reference.getLocationInWindow(at);
            left -= at[0];
            top -= at[1];
        }
        target.setPosition(left, top);
    }
}
