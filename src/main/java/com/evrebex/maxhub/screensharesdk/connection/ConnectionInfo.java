package com.evrebex.maxhub.screensharesdk.connection;

import com.evrebex.maxhub.aircode.QrcodeContent;

/**
 * Where and how to reach a board: its address and port, its access point (SSID, password, the
 * board's address there), the protocol version and its name, as read from its QR code.
 */
public class ConnectionInfo {
    private String ip;
    private int port;
    private String ssid;
    private String password;
    private String apIp;
    private String version;
    private String deviceName;
    private ConnectType type;

    public static ConnectionInfo transformQrcodeContent(QrcodeContent content) {
        ConnectionInfo info = new ConnectionInfo();
        info.ip = content.getLocalIp();
        info.port = content.getPort();
        info.ssid = content.getSSID();
        info.password = content.getPassword();
        info.apIp = content.getApIp();
        info.version = content.getVersion();
        info.deviceName = content.getDeviceName();
        info.type = ConnectType.QR_CODE;
        return info;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getSsid() {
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

    public ConnectType getType() {
        return type;
    }
}
