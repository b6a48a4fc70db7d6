// Stand-in for com.hpplay.common.utils.ScreenUtil (LeLink SDK, vendor, not served): the screen's size in
// pixels from the context's display metrics.
package com.hpplay.common.utils;

import android.content.Context;

public final class ScreenUtil {
    private ScreenUtil() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
