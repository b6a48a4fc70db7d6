package com.vivo.upgradelibrary.common.upgrademode.install.silenttiming;

import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

/**
 * Stand-in for the vendor upgrade SDK's silent-download time limit (not served). The limit comes with the
 * update server's info, which can't be had, so no download is over time; count is the SDK's check counter.
 */
public final class OverTimeChecker {
    public static int count;

    private OverTimeChecker() {
    }

    public static boolean isOverTime(AppUpdateInfo updateInfo) {
        return false;
    }
}
