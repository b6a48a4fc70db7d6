package com.vivo.upgradelibrary.common.upgrademode.install.silenttiming;

import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

/**
 * Stand-in for the vendor upgrade SDK's install-at-a-commonly-used-time timing (not served): a silent install
 * needs the system installer, which this app can't use, so it installs nothing.
 */
public class CommonlyUsedTimeSilentTime {
    public CommonlyUsedTimeSilentTime(AppUpdateInfo updateInfo) {
    }
}
