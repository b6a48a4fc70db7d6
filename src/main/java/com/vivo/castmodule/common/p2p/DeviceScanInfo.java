/*
 * Describes a device found by scanning: id, name, service id, type, avatar URLs, nickname and
 * shared-OpenID flag. equals and hashCode use the same six fields, so instances work as set or map
 * keys while those fields stay unchanged; selfAvatarUrl and selfVivoNickName are ignored.
 * compareTo orders by deviceId hash only.
 */
package com.vivo.castmodule.common.p2p;

import android.text.TextUtils;

import java.util.Objects;

/**
 * 扫描到的设备信息
 */
public class DeviceScanInfo implements Comparable{

    private String deviceId;


    private String deviceName;

    private String ServiceId;


    private int deviceType;
    /**
     * vivo头像
     */
    private String vivoAvatarUrl;
    private String selfAvatarUrl;
    private String selfVivoNickName;

    /**
     * 远端设备Openid是否相同
     */
    private boolean sameOpenId;

    /**
     * Leaves every field unset; deviceId, deviceName and ServiceId must be filled in before equals
     * is called on this instance, and deviceId before compareTo.
     */
    public DeviceScanInfo() {

    }

    public DeviceScanInfo(String deviceId, String deviceName, String serviceId, int deviceType) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        ServiceId = serviceId;
        this.deviceType = deviceType;
    }

    @Override
    public int compareTo(Object other) {
        DeviceScanInfo otherScanInfo = (DeviceScanInfo)other;
        return this.deviceId.hashCode() - otherScanInfo.deviceId.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        DeviceScanInfo other = (DeviceScanInfo)obj;
        return this.deviceType == other.deviceType &&
                this.deviceId.equals(other.deviceId) &&
                this.deviceName.equals(other.deviceName) &&
                this.ServiceId.equals(other.ServiceId) &&
                this.sameOpenId == other.sameOpenId &&
                TextUtils.equals(this.vivoAvatarUrl, other.vivoAvatarUrl);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getSelfAvatarUrl() {
        return selfAvatarUrl;
    }

    public String getSelfVivoNickName() {
        return selfVivoNickName;
    }

    public String getServiceId() {
        return ServiceId;
    }

    public String getVivoAvatarUrl() {
        return vivoAvatarUrl;
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts nulls and covers exactly the fields that equals compares, so equal
        // objects always have equal hashes.
        return Objects.hash(deviceId, deviceName, ServiceId, deviceType, sameOpenId, vivoAvatarUrl);
    }

    public boolean isSameOpenId() {
        return sameOpenId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setSameOpenId(boolean sameOpenId) {
        this.sameOpenId = sameOpenId;
    }

    public void setSelfAvatarUrl(String selfAvatarUrl) {
        this.selfAvatarUrl = selfAvatarUrl;
    }

    public void setSelfVivoNickName(String selfVivoNickName) {
        this.selfVivoNickName = selfVivoNickName;
    }

    public void setServiceId(String serviceId) {
        ServiceId = serviceId;
    }

    public void setVivoAvatarUrl(String vivoAvatarUrl) {
        this.vivoAvatarUrl = vivoAvatarUrl;
    }

    @Override
    public String toString() {
        return "DeviceScanInfo{" +
                ", deviceName='" + deviceName + '\'' +
                ", ServiceId='" + ServiceId + '\'' +
                ", deviceType=" + deviceType +
                "', vivoAvatarUrl=" + vivoAvatarUrl +
                "', selfVivoNickName=" + selfVivoNickName +
                "', sameOpenId='" + sameOpenId +
                '}';
    }
}
