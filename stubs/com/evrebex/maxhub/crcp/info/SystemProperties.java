// Stand-in for com.evrebex.maxhub.crcp.info.SystemProperties (MaxHub SDK, not served): sets a system
// property through the platform's android.os.SystemProperties.
package com.evrebex.maxhub.crcp.info;

public final class SystemProperties {
    private SystemProperties() {
    }

    public static void set(String key, String value) {
        android.os.SystemProperties.set(key, value);
    }
}
