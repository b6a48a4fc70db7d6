// Stand-in for com.hpplay.sdk.source.api.LelinkSourceSDK (the LeLink cast SDK, vendor, not served): the
// entry singleton. It holds the screen size the app hands over for mirroring; no LeLink receiver is
// reached from here.
package com.hpplay.sdk.source.api;

public class LelinkSourceSDK {
    private static final LelinkSourceSDK INSTANCE = new LelinkSourceSDK();

    private int screenWidth;
    private int screenHeight;

    public static LelinkSourceSDK getInstance() {
        return INSTANCE;
    }

    public synchronized void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }
}
