// Stand-in for the vendor toolbar's default icons com.torviria.widget.toolbar.VToolBarDefaultIcon (vendor UI
// library, not served): a() tells whether a menu icon is one of the toolbar's own (tinted by the toolbar): here the
// platform's menu icons (android.R.drawable.ic_menu_*), 0 for any other.
package com.torviria.widget.toolbar;

import android.content.Context;

public class VToolBarDefaultIcon {
    public static int a(int iconResId, Context context, float romVersion) {
        if (context == null || iconResId == 0 || iconResId == -1) {
            return 0;
        }
        try {
            String pkg = context.getResources().getResourcePackageName(iconResId);
            String name = context.getResources().getResourceEntryName(iconResId);
            return "android".equals(pkg) && name.startsWith("ic_menu_") ? iconResId : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
