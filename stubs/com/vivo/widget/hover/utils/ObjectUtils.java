// Stand-in for com.vivo.widget.hover.utils.ObjectUtils (the vendor hover-pointer library, not served): tells the title
// bars and their parts apart by the simple names of the view's classes, so it needs none of the widget kits.
package com.vivo.widget.hover.utils;

import android.view.View;
import android.widget.ActionMenuView;
import android.widget.ImageButton;

public class ObjectUtils {

    public static boolean isBbkTitleView(View view) {
        return named(view, "BbkTitleView");
    }

    public static boolean isVivoTitleView(View view) {
        return named(view, "VivoTitleView");
    }

    public static boolean isVToolbar(View view) {
        return named(view, "VToolbar") || named(view, "VToolbarInternal");
    }

    public static boolean isNavigationTitle(View view) {
        return named(view, "NavigationTitle");
    }

    public static boolean isNavigationMenu(View view) {
        return named(view, "NavigationMenu");
    }

    public static boolean isAppCompatImageButton(View view) {
        return view instanceof ImageButton;
    }

    public static boolean isActionMenuInternal(View view) {
        return view instanceof ActionMenuView || named(view, "ActionMenuView");
    }

    public static boolean isVActionMenuInternal(View view) {
        return named(view, "VActionMenuViewInternal") || named(view, "VActionMenuView");
    }

    /** True when the view's class or one of its superclasses has this simple name. */
    private static boolean named(View view, String simpleName) {
        for (Class<?> c = view == null ? null : view.getClass(); c != null; c = c.getSuperclass()) {
            if (c.getSimpleName().equals(simpleName)) {
                return true;
            }
        }
        return false;
    }
}
