// Stand-in for com.evrebex.maxhub.aircode.QrcodeContent (the board maker's QR code library, not
// served): the fields a board's QR code carries, as AirCodeManager reads them.
package com.evrebex.maxhub.aircode;

public class QrcodeContent {
    String localIp;
    int port;
    String ssid;
    String password;
    String apIp;
    String version;
    String deviceName;

    public String getLocalIp() {
        return localIp;
    }

    public int getPort() {
        return port;
    }

    public String getSSID() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public String getApIp() {
        return apIp;
    }

    public String getVersion() {
        return version;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
