// Stand-in for com.torviria.core.utils.VNightModeUtils (vendor UI library, not served): whether the context shows
// the night look.
package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Configuration;

public class VNightModeUtils {
    public static boolean isNightMode(Context context) {
        return context != null && (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
