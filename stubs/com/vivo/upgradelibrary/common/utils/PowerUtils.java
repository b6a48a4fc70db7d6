package com.vivo.upgradelibrary.common.utils;

import android.content.Context;
import android.os.PowerManager;

/** Stand-in for the vendor upgrade SDK's power check (not served): whether power-save mode is on. */
public final class PowerUtils {
    private PowerUtils() {
    }

    public static boolean isSavePowerMode(Context context) {
        PowerManager pm = context.getSystemService(PowerManager.class);
        return pm != null && pm.isPowerSaveMode();
    }
}
