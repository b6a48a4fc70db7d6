package com.vivo.upnpserver.snapcast;

/**
 * The snap screen that a silent cast targets: its name, BLE and Wi-Fi display MAC addresses, the
 * device that must give way to it, and whether the cast follows a disconnect (then the search
 * waits a cooldown first; the flag is cleared after the first attempt).
 */
public class SilentCastParams {
    private final String deviceName;
    private final String bleMac;
    private final String wfdMac;
    private final String conflictDevice;
    private boolean castAfterDisconnect;

    public SilentCastParams(String deviceName, String bleMac, String wfdMac, String conflictDevice,
            boolean castAfterDisconnect) {
        this.deviceName = deviceName;
        this.bleMac = bleMac;
        this.wfdMac = wfdMac;
        this.conflictDevice = conflictDevice;
        this.castAfterDisconnect = castAfterDisconnect;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getBleMac() {
        return bleMac;
    }

    public String getWfdMac() {
        return wfdMac;
    }

    public String getConflictDevice() {
        return conflictDevice;
    }

    public boolean isCastAfterDisconnect() {
        return castAfterDisconnect;
    }

    public void setCastAfterDisconnect(boolean castAfterDisconnect) {
        this.castAfterDisconnect = castAfterDisconnect;
    }

    @Override
    public String toString() {
        return "SilentCastParams{name=" + deviceName + ", bleMac=" + bleMac + ", wfdMac=" + wfdMac
                + ", conflict=" + conflictDevice + ", afterDisconnect=" + castAfterDisconnect + "}";
    }
}
