// Stand-in for com.torviria.core.utils.VBlurUtils (vendor UI library, not served): window blur is a system feature this stand-in reports as
// absent; the material alpha is the view's alpha.
package com.torviria.core.utils;

import android.content.Context;
import android.view.View;

public class VBlurUtils {
    private static boolean globalBlurEnabled;

    public static boolean isSystemSupportBlur(Context context) {
        return false;
    }

    public static void setGlobalViewBlurEnabled(boolean enabled) {
        globalBlurEnabled = enabled;
    }

    public static void setMaterialAlpha(View view, float alpha) {
        if (view != null && view.getBackground() != null) {
            view.getBackground().setAlpha((int) (alpha * 255));
        }
    }
}
