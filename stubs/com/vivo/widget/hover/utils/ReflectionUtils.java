// Stand-in for com.vivo.widget.hover.utils.ReflectionUtils (the vendor hover-pointer library, not served): reads the
// platform ViewGroup's hover target, and sets the pointer icon.
package com.vivo.widget.hover.utils;

import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

public class ReflectionUtils {

    /** The child that the group last sent a hover event to (ViewGroup.mFirstHoverTarget.child), or null. */
    public static View getFirstHoverChild(ViewGroup parent) {
        try {
            Field first = ViewGroup.class.getDeclaredField("mFirstHoverTarget");
            first.setAccessible(true);
            Object target = first.get(parent);
            if (target == null) {
                return null;
            }
            Field child = target.getClass().getDeclaredField("child");
            child.setAccessible(true);
            return (View) child.get(target);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LogUtils.e("getFirstHoverChild failed: " + e);
            return null;
        }
    }

    /** The vendor title bar has no hover effect of its own here: there is nothing to switch off. */
    public static void disableBbkTitleViewHover(ViewGroup titleView) {
        LogUtils.d("disableBbkTitleViewHover " + titleView);
    }

    /** Hides the system pointer over the group while intercepting, and gives it back otherwise. */
    public static void interceptPointerIcon(ViewGroup parent, boolean intercept) {
        if (parent != null) {
            parent.setPointerIcon(intercept
                    ? PointerIcon.getSystemIcon(parent.getContext(), PointerIcon.TYPE_NULL) : null);
        }
    }
}
