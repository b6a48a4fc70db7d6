/*
 * Mutable bundle of values for starting a connection: device id and name, service id,
 * shared-OpenID flag, connect type, Bluetooth MAC, QR code token and the originating side.
 * connectType starts as "1", and the MAC, token and origin start empty rather than null.
 */
package com.vivo.castmodule.common.p2p;

public class ConnectParameters {

    private String deviceId;
    private String deviceName;
    private String serviceId;
    private boolean sameOpenId;
    private String connectType = "1";
    private String mBtMacAddress = "";
    private String mQrCodeToken = "";
    private String connectFrom = "";

    public String getBtMacAddr() {
        return mBtMacAddress;
    }

    public String getConnectFrom() {
        return connectFrom;
    }

    public String getConnectType() {
        return connectType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getQrCodeToken() {
        return mQrCodeToken;
    }

    public String getServiceId() {
        return serviceId;
    }

    public boolean isSameOpenId() {
        return sameOpenId;
    }

    public void setBtMacAddr(String btMacAddr) {
        mBtMacAddress = btMacAddr;
    }

    public void setConnectFrom(String connectFrom) {
        this.connectFrom = connectFrom;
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

    /**
     * Storing a token also switches connectType to "5". A later setConnectType call overrides
     * that, so set the token first when a different type is needed.
     */
    public void setQrCodeToken(String qrCodeToken) {
        mQrCodeToken = qrCodeToken;
        setConnectType("5");
    }

    public void setSameOpenId(boolean sameOpenId) {
        this.sameOpenId = sameOpenId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
}
