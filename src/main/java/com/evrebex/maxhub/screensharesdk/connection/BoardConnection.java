package com.evrebex.maxhub.screensharesdk.connection;

/**
 * The board the phone is connected to, as the share's connect step names it.
 */
public class BoardConnection {
    private volatile String deviceName;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
