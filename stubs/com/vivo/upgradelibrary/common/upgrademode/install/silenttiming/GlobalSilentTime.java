package com.vivo.upgradelibrary.common.upgrademode.install.silenttiming;

import android.content.Context;

import com.vivo.upgradelibrary.common.log.UpgradeLog;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

/**
 * Stand-in for the vendor upgrade SDK's install-after-a-delay timing (not served). A silent install needs the
 * system installer, which this app can't use: the timing installs nothing.
 */
public class GlobalSilentTime {
    private final int delayMillis;

    public GlobalSilentTime(AppUpdateInfo updateInfo, int delayMillis) {
        this.delayMillis = delayMillis;
    }

    public void start(Context context) {
        UpgradeLog.info("GlobalSilentTime", "no silent install on this device, delay " + delayMillis);
    }
}
