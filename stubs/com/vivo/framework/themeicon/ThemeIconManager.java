package com.vivo.framework.themeicon;

import vivo.app.themeicon.SystemFilletListener;

/**
 * Stand-in for the vendor theme icon service (not in android-all). This device's fillet style never
 * changes, so a registered fillet listener is never called.
 */
public final class ThemeIconManager {
    private static final ThemeIconManager INSTANCE = new ThemeIconManager();

    public static ThemeIconManager getInstance() {
        return INSTANCE;
    }

    public void registerSystemFilletChangeListener(SystemFilletListener listener) {
    }

    public void unregisterSystemFilletChangeListener(SystemFilletListener listener) {
    }
}
