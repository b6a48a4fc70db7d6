/*
 * Gson-mapped bundle of connection extras: whether the link was started actively, the connect type
 * and originating side, whether both devices share an OpenID, a device state and the remote
 * version. The @SerializedName values fix the JSON keys, which mix snake_case and camelCase. A
 * Java field can be renamed freely, but changing an annotation changes the exchanged format.
 */
package com.vivo.castmodule.common.gson;

import com.google.gson.annotations.SerializedName;

/**
 * 连接参数
 */
public class ConnectExtra {
    /**
     * 是否是主动连接
     */
    @SerializedName("initiative_connect")
    private boolean initiativeConnect;
    /**
     * 连接类型
     */
    @SerializedName("connectType")
    private String connectType;

    /**
     * 远端设备Openid是否相同
     */
    @SerializedName("sameOpenId")
    private boolean sameOpenId;

    /**
     * Read from the key device_state; being an int, it stays 0 when the key is missing.
     */
    @SerializedName("device_state")
    private int deviceState;
    /**
     * 连接发起端的类型
     */
    @SerializedName("connect_from")
    private String connectFrom = "";

    /**
     * 远端版本
     */
    @SerializedName("remote_version")
    private int remoteVersion;

    /**
     * Returns the empty string rather than null when the JSON lacks connect_from. Gson builds the
     * object through the implicit no-arg constructor, which runs this field's initializer.
     */
    public String getConnectFrom() {
        return connectFrom;
    }

    public String getConnectType() {
        return connectType;
    }

    public int getDeviceState() {
        return deviceState;
    }

    public int getRemoteVersion() {
        return remoteVersion;
    }

    public boolean isInitiativeConnect() {
        return initiativeConnect;
    }

    public boolean isSameOpenId() {
        return sameOpenId;
    }

    public void setConnectFrom(String connectFrom) {
        this.connectFrom = connectFrom;
    }

    public void setConnectType(String connectType) {
        this.connectType = connectType;
    }

    public void setDeviceState(int deviceState) {
        this.deviceState = deviceState;
    }

    public void setInitiativeConnect(boolean initiativeConnect) {
        this.initiativeConnect = initiativeConnect;
    }

    public void setRemoteVersion(int remoteVersion) {
        this.remoteVersion = remoteVersion;
    }

    public void setSameOpenId(boolean sameOpenId) {
        this.sameOpenId = sameOpenId;
    }
}
