/*
 * Plain holder for three strings, a device id, scene data and a front app package name, filled
 * through setters.
 */
package com.vivo.castmodule.common.bean;

public class NfcConnectExtra {
    private String deviceId;
    private String sceneData;
    private String frontAppPackageName;

    /**
     * Every field starts null until its setter is called.
     */
    public NfcConnectExtra(){}

    public String getDeviceId() {
        return deviceId;
    }

    public String getFrontAppPackageName() {
        return frontAppPackageName;
    }

    public String getSceneData() {
        return sceneData;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFrontAppPackageName(String frontAppPackageName) {
        this.frontAppPackageName = frontAppPackageName;
    }

    public void setSceneData(String sceneData) {
        this.sceneData = sceneData;
    }
}
