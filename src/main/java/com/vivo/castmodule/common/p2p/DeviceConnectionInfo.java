/*
 * Scanned-device record extended with connection data: remote IP, an integer status, connect type
 * (default "1"), whether the other device started the link, and the originating side (default
 * empty).
 */
package com.vivo.castmodule.common.p2p;

/**
 * 连接设备信息
 */
public class DeviceConnectionInfo extends DeviceScanInfo {
    /**
     * 设备IP地址
     */
    private String remoteIpAddress;

    /**
     * None of the fields added in this subclass take part in equals or hashCode. Two instances
     * compare equal on the inherited fields alone, and an instance never equals a plain
     * DeviceScanInfo because equals checks the exact class.
     */
    private int status;
    /**
     * 连接的类型
     */
    private String connectType = "1";

    /**
     * 是否是来自另一台设备的连接
     */
    private boolean connectedFromOther = false;

    /**
     * 连接发起端的类型
     */
    private String connectFrom = "";

    public String getConnectFrom() {
        return connectFrom;
    }

    public String getConnectType() {
        return connectType;
    }

    public String getRemoteIpAddress() {
        return remoteIpAddress;
    }

    public int getStatus() {
        return status;
    }

    public boolean isConnectedFromOther() {
        return connectedFromOther;
    }

    public void setConnectFrom(String connectFrom) {
        this.connectFrom = connectFrom;
    }

    public void setConnectType(String connectType) {
        this.connectType = connectType;
    }

    public void setConnectedFromOther(boolean connectedFromOther) {
        this.connectedFromOther = connectedFromOther;
    }

    public void setRemoteIpAddress(String remoteIpAddress) {
        this.remoteIpAddress = remoteIpAddress;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
