/*
 * Gson data object for a casting session: device model, session id, host and port, video size and
 * MIME type, an audio flag, nested device info and a whitelist string. It has no binary form. Its
 * JSON keys come from the SerializedName annotations, mostly snake_case, with sessionId and
 * bcWhiteList kept in camelCase.
 */
package com.vivo.castsdk.sdk.common.gson;

import com.google.gson.annotations.SerializedName;

public class Session {
    @SerializedName("device_model")
    private String deviceModel;
    @SerializedName("sessionId")
    private int sessionId;
    @SerializedName("host")
    private String host;
    @SerializedName("port")
    private int port;
    @SerializedName("video_width")
    private int videoWidth;
    @SerializedName("video_height")
    private int videoHeight;
    @SerializedName("mime_type")
    private String mimeType;
    @SerializedName("with_audio")
    private boolean withAudio;
    /**
     * Read and written as a nested JSON object under device_info.
     */
    @SerializedName("device_info")
    private DeviceInfo deviceInfo;
    @SerializedName("bcWhiteList")
    private String bcWhiteList;

    /**
     * Gson uses this no-arg constructor to create instances, so fields absent from the JSON keep
     * their defaults of null, 0 or false.
     */
    public Session() {
    }


    public String getBcWhiteList() {
        return bcWhiteList;
    }

    public void setBcWhiteList(String bcWhiteList) {
        this.bcWhiteList = bcWhiteList;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }


    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }


    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }


    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }


    public boolean isWithAudio() {
        return withAudio;
    }

    public void setWithAudio(boolean withAudio) {
        this.withAudio = withAudio;
    }


}
