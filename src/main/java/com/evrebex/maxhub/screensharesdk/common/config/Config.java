package com.evrebex.maxhub.screensharesdk.common.config;

/**
 * What the connected board told of itself when it took the session: its platform and how many
 * mirror windows it shows at once.
 */
public final class Config {
    private static volatile int sPlatform;
    private static volatile int sMaxWindowCount;

    private Config() {
    }

    public static int getPlatform() {
        return sPlatform;
    }

    public static void setPlatform(int platform) {
        sPlatform = platform;
    }

    public static int getMaxWindowCount() {
        return sMaxWindowCount;
    }

    public static void setMaxWindowCount(int count) {
        sMaxWindowCount = count;
    }
}
