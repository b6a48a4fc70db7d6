/*
 * Holds a PC's discovery and connection state as a Serializable bean with plain getters and
 * setters. This includes its name, id, user, signal, version, band, discovery time and type, and
 * its link flags. Equality depends only on deviceId.
 */
package com.vivo.pcsuite.pcconnect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

public class PCBean implements Serializable {
    private String deviceName;
    private String deviceId;
    private String userName;
    private String address;
    private boolean isOwnerId;
    private int signal;
    private int version;
    private int band;
    private long time;
    private int findType;
    /**
     * isLast, isAutoLink and isOnLine start false and cause starts true, whichever constructor is
     * used.
     */
    private boolean isLast = false;
    private boolean isAutoLink = false;
    private boolean isOnLine = false;
    private boolean cause = true;
    private String extraInfo;

    /**
     * Sets only name, id, signal and version; the other fields keep their defaults until their
     * setters are called.
     */
    public PCBean(String deviceName, String deviceId, int signal, int version) {
        this.signal = signal;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.version = version;
    }

    public PCBean() {

    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Compares deviceId alone, so two beans with the same id but different names or signals
        // are equal. deviceId must be non-null on this bean, and a null or non-PCBean argument
        // gives false.
        return obj instanceof PCBean && deviceId.equals(((PCBean)obj).deviceId);
    }

    @NonNull
    @Override
    public String toString() {
        // Includes every field except deviceId and address.
        return "PCBean{" +
                ", deviceName='" + deviceName + '\'' +
                ", userName='" + userName + '\'' +
                ", isOd=" + isOwnerId +
                ", signal=" + signal +
                ", version=" + version +
                ", band=" + band +
                ", time=" + time +
                ", findType=" + findType +
                ", isLast=" + isLast +
                ", isAutoLink=" + isAutoLink +
                ", isOnLine=" + isOnLine +
                ", cause=" + cause +
                ", extraInfo=" + extraInfo +
                '}';
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setOwnerId(boolean ownerId) {
        isOwnerId = ownerId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isOwnerId() {
        return isOwnerId;
    }

    public boolean isCause() {
        return cause;
    }

    public void setCause(boolean cause) {
        this.cause = cause;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * The bean never sets time itself, so it stays 0 until setTime is called.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isOnLine() {
        return isOnLine;
    }

    public void setOnLine(boolean onLine) {
        isOnLine = onLine;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getBand() {
        return band;
    }

    public void setBand(int band) {
        this.band = band;
    }

    public int getFindType() {
        return findType;
    }

    public void setFindType(int findType) {
        this.findType = findType;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean last) {
        isLast = last;
    }

    public boolean isAutoLink() {
        return isAutoLink;
    }

    public void setAutoLink(boolean autoLink) {
        isAutoLink = autoLink;
    }

    /**
     * deviceId is the only field equals reads, so changing it changes which beans this one equals.
     */
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
