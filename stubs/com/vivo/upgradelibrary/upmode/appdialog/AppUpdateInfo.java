package com.vivo.upgradelibrary.upmode.appdialog;

import java.util.List;

/**
 * Stand-in for the vendor upgrade SDK's update info (not served): the upgrade level, why a silent upgrade went
 * down to the normal level, and the silent-install config (sic) the update server sends.
 */
public class AppUpdateInfo {
    public int level;
    public int silentDownUpgradeReason;
    public SilentInstallConfig sic;

    public static class SilentInstallConfig {
        /** The battery and power-save conditions apply. */
        public boolean condition;
        /** How often an interrupted silent download may resume. */
        public int regainCount;
        public List<InstallTime> insTime;

        /** When to install silently (insTiming 1 after a delay, 2 on a network change, 3 at a commonly used
         * time, 4 when charging and the network changes) and its extra (the delay in seconds). */
        public static class InstallTime {
            public int insTiming;
            public int insExtra;
        }
    }
}
