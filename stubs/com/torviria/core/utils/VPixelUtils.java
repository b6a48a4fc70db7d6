// Stand-in for com.torviria.core.utils.VPixelUtils (vendor UI library, not served).
package com.torviria.core.utils;

import android.content.res.Resources;

public class VPixelUtils {
    public static int dp2Px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
