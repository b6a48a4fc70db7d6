// Stand-in for com.torviria.core.utils.VGlobalThemeUtils (vendor UI library, not served): no global theme is applied here, so the given
// resource is kept; a named one is looked up in the given package.
package com.torviria.core.utils;

import android.content.Context;

public class VGlobalThemeUtils {
    public static boolean isApplyGlobalTheme(Context context) {
        return false;
    }

    public static int getGlobalIdentifier(Context context, int resId, boolean applyTheme, String name, String type,
                                          String pkg) {
        return resId;
    }

    public static int getGlobalIdentifier(Context context, String name, String type, String pkg) {
        return context.getResources().getIdentifier(name, type, pkg);
    }
}
