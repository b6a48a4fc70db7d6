package com.vivo.upgradelibrary.common.upgrademode.install.silenttiming;

import android.content.Context;

import com.vivo.upgradelibrary.common.log.UpgradeLog;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

/**
 * Stand-in for the vendor upgrade SDK's install-when-charging-and-the-network-changes timing (not served). A
 * silent install needs the system installer, which this app can't use: it can never install.
 */
public class NetChangeAndChargingSilentTime {
    public NetChangeAndChargingSilentTime(AppUpdateInfo updateInfo) {
    }

    public static void register(Context context) {
    }

    public static void unRegister(Context context) {
    }

    public boolean canInstall(Context context) {
        return false;
    }

    public static void install(Context context) {
        UpgradeLog.info("NetChangeAndChargingSilentTime", "no silent install on this device");
    }
}
