/*
 * Keeps one shared KeyNodeLogger configuration in a lazily created singleton; setConfig stores it
 * and getConfig returns it, or null before any set.
 */
package com.vivo.castmodule;

public class CastConfigHolder {
    private KeyNodeLogger config;

    public static CastConfigHolder getInstance() {
        return InstanceHolder.instance;
    }

    public void setConfig(KeyNodeLogger config) {
        this.config = config;
    }

    public KeyNodeLogger getConfig() {
        return config;
    }

    private static abstract class InstanceHolder {
        private static final CastConfigHolder instance = new CastConfigHolder();
    }
}
