package com.vivo.upgradelibrary.common.upgrademode.install.silenttiming;

import android.content.Context;

import com.vivo.upgradelibrary.common.log.UpgradeLog;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

/**
 * Stand-in for the vendor upgrade SDK's install-when-charging-and-the-network-changes timing (not served). A
 * silent install needs the system installer, which this app can't use: it can never install.
 */
public class NetChangeAndChargingSilentTime {
    private static boolean registered;
    private final AppUpdateInfo updateInfo;

    public NetChangeAndChargingSilentTime(AppUpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    public static synchronized void register(Context context) {
        registered = true;
    }

    public static synchronized void unRegister(Context context) {
        registered = false;
    }

    public boolean canInstall(Context context) {
        return false;
    }

    public static void install(Context context) {
        UpgradeLog.info("NetChangeAndChargingSilentTime", "no silent install on this device");
    }
}
