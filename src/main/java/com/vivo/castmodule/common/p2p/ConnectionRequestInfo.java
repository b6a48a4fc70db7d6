/*
 * Mutable record of a connection request: the remote device id and name, whether both sides share
 * an OpenID, the connect type and a nickname. connectType defaults to "1", the same default used
 * by ConnectParameters and DeviceConnectionInfo, while the other strings start null.
 */
package com.vivo.castmodule.common.p2p;

/**
 * 连接的参数信息
 */
public class ConnectionRequestInfo {
    private String deviceId;
    private String deviceName;
    private boolean sameOpenId;
    private String connectType = "1";
    private String selfVivoNickName;

    public String getConnectType() {
        return connectType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getSelfVivoNickName() {
        return selfVivoNickName;
    }

    public boolean isSameOpenId() {
        return sameOpenId;
    }

    public void setConnectType(String connectType) {
        this.connectType = connectType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setSameOpenId(boolean sameOpenId) {
        this.sameOpenId = sameOpenId;
    }

    public void setSelfVivoNickName(String selfVivoNickName) {
        this.selfVivoNickName = selfVivoNickName;
    }

}
