package com.vivo.upgradelibrary;

import com.vivo.upgradelibrary.common.interfaces.NightMode;

/**
 * Stand-in for the vendor upgrade SDK's set-up builder (not served). The app never sets the SDK up, so its
 * dialogs keep the SDK's default: no night-mode support.
 */
public final class UpgradeModleBuilder {
    private UpgradeModleBuilder() {
    }

    public static NightMode getNightMode() {
        return NightMode.NOT_SUPPORT_NIGHT_MODE;
    }
}
