package com.vivo.upgradelibrary.common.interfaces;

/** Stand-in for the vendor upgrade SDK's night-mode setting (not served): how its dialogs colour themselves. */
public enum NightMode {
    NOT_SUPPORT_NIGHT_MODE, DAY_MODE, NIGHT_MODE, CUSTOM_NIGHT_MODE, SYSTEM_AUTO_REVERSE_NIGHT_MODE
}
