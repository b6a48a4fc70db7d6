// Stand-in for com.vivo.common.core.utils.ReflectionUtils (vendor system UI library, not served): setNightMode(view,
// mode) is the ROM's per-view night-mode switch; here mode 0 keeps the platform from darkening the view.
package com.vivo.common.core.utils;

import android.view.View;

public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    public static void setNightMode(View view, int mode) {
        view.setForceDarkAllowed(mode != 0);
    }
}
