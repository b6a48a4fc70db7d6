package com.vivo.upgradelibrary.common.utils;

import android.os.FtBuild;

/**
 * Stand-in for the vendor upgrade SDK's system checks (not served): the OS 5.0 dialog style and its rounded
 * frame follow the vendor ROM version (15 and up); a device without one takes the older style.
 */
public final class SystemUtils {
    private static final float ROM_VOS50 = 15.0f;

    private SystemUtils() {
    }

    public static boolean useVos50DialogStyle() {
        return FtBuild.getRomVersion() >= ROM_VOS50;
    }

    public static boolean useRoundRectLayout() {
        return FtBuild.getRomVersion() >= ROM_VOS50;
    }
}
