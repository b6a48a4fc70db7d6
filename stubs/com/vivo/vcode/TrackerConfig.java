package com.vivo.vcode;

import android.content.Context;

import com.vivo.vcodeimpl.identifier.IIdentifier;

/**
 * Stand-in for the vendor analytics SDK's configuration (not served): keeps the app id and the
 * enable switch that Tracker reads. Nothing is uploaded, so the identifier source is not asked.
 */
public final class TrackerConfig {
    private static volatile boolean enabled;
    private static volatile boolean initialized;
    private static volatile String appId;

    private TrackerConfig() {
    }

    public static void init(Context context, boolean debug, IIdentifier source) {
        initialized = true;
    }

    public static void setIdentifier(String id, int type) {
        appId = id;
    }

    public static void setTrackerEnable(boolean enable) {
        enabled = enable;
    }

    static boolean isActive() {
        return initialized && enabled;
    }

    static String getAppId() {
        return appId;
    }
}
