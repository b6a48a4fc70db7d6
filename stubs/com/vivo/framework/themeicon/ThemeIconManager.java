package com.vivo.framework.themeicon;

import java.util.ArrayList;
import java.util.List;

import vivo.app.themeicon.SystemFilletListener;

/**
 * Stand-in for the vendor theme icon service (not in android-all): keeps the fillet listeners. This
 * device's fillet style never changes, so they are never called.
 */
public final class ThemeIconManager {
    private static final ThemeIconManager INSTANCE = new ThemeIconManager();
    private final List<SystemFilletListener> listeners = new ArrayList<>();

    public static ThemeIconManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerSystemFilletChangeListener(SystemFilletListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregisterSystemFilletChangeListener(SystemFilletListener listener) {
        listeners.remove(listener);
    }
}
