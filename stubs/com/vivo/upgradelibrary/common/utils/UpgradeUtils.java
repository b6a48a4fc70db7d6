package com.vivo.upgradelibrary.common.utils;

import android.content.Context;
import android.os.BatteryManager;

import com.vivo.upgradelibrary.common.log.UpgradeLog;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

/**
 * Stand-in for the vendor upgrade SDK's helpers (not served): the battery condition of a silent download (charging,
 * or at least 20 per cent), the key an update info is compared by, and the record of a silent upgrade going
 * down to the normal level (to the log; the SDK's report server can't be had).
 */
public final class UpgradeUtils {
    private static final int MIN_BATTERY_PERCENT = 20;

    private UpgradeUtils() {
    }

    public static boolean isPowerEnough(Context context) {
        BatteryManager bm = context.getSystemService(BatteryManager.class);
        if (bm == null) {
            return false;
        }
        return bm.isCharging() || bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) >= MIN_BATTERY_PERCENT;
    }

    public static String getUpdateInfoKey(AppUpdateInfo updateInfo, Context context) {
        return updateInfo == null ? "" : context.getPackageName() + ":" + updateInfo.level;
    }

    public static void recordDownUpgrade(AppUpdateInfo updateInfo, int reason) {
        UpgradeLog.info("UpgradeUtils", "silent upgrade down to normal level, reason " + reason);
    }

    /** The versions the user chose to skip; the app offers no such choice, so none is. */
    public static final class IgnoreVersionChecker {
        private IgnoreVersionChecker() {
        }

        public static boolean isIgnoredVersion(AppUpdateInfo updateInfo) {
            return false;
        }
    }
}
