package com.vivo.upgradelibrary.normal.upgrademode;

import com.vivo.upgradelibrary.common.upgrademode.BaseUpgrade;

/** Stand-in for the vendor upgrade SDK's silent-upgrade start (not served): prepares the upgrade off the caller's thread. */
public class SilentUpgradeRunnable implements Runnable {
    private final BaseUpgrade upgrade;

    public SilentUpgradeRunnable(BaseUpgrade upgrade) {
        this.upgrade = upgrade;
    }

    @Override
    public void run() {
        upgrade.prepareUpgrade(false);
    }
}
