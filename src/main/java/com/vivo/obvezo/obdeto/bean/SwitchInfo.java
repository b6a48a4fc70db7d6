/*
 * Records the state of one switch for a device and service pair as a mutable Parcelable value.
 * writeToParcel sends deviceId, then serviceId, then switchState, and both the Parcel constructor
 * and readFromParcel read them back in that order. equals and hashCode cover all three fields, so
 * two instances match only when every field matches.
 */
package com.vivo.obvezo.obdeto.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class SwitchInfo implements Parcelable {
    private String deviceId;
    private String serviceId;
    private int switchState;

    public static final Parcelable.Creator<SwitchInfo> CREATOR = new Creator<SwitchInfo>() {
        @Override
        public SwitchInfo createFromParcel(Parcel in) {
            return new SwitchInfo(in);
        }

        @Override
        public SwitchInfo[] newArray(int size) {
            return new SwitchInfo[size];
        }
    };

    public SwitchInfo(String deviceId, String serviceId, int switchState) {
        this.deviceId = deviceId;
        this.serviceId = serviceId;
        this.switchState = switchState;
    }

    /**
     * 开关不存在多个状态时，直接使用true，false。
     */
    public SwitchInfo(String deviceId, String serviceId, boolean isOpen) {
        // Maps open to 1 and closed to 0, so new SwitchInfo(d, s, true) equals new SwitchInfo(d,
        // s, 1) built with the int constructor.
        this.deviceId = deviceId;
        this.serviceId = serviceId;
        this.switchState = isOpen ? 1 : 0;
    }

    public SwitchInfo(Parcel in) {
        this.deviceId = in.readString();
        this.serviceId = in.readString();
        this.switchState = in.readInt();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public int getSwitchState() {
        return switchState;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setSwitchState(int switchState) {
        this.switchState = switchState;
    }

    @Override
    public String toString() {
        return "SwitchInfo{" +
                "dd='" + deviceId + '\'' +
                ", serviceId='" + serviceId + '\'' +
                ", switchState=" + switchState +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(serviceId);
        dest.writeInt(switchState);
    }

    /**
     * Overwrites this instance in place, in the same order as the Parcel constructor, so the
     * Parcel must be positioned at the start of data written by writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.deviceId = source.readString();
        this.serviceId = source.readString();
        this.switchState = source.readInt();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Comparing with getClass rather than instanceof means that an instance of a subclass
        // never equals a SwitchInfo, even when its fields are the same.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        SwitchInfo that = (SwitchInfo) object;
        return switchState == that.switchState
                && Objects.equals(deviceId, that.deviceId)
                && Objects.equals(serviceId, that.serviceId);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so changing one through a setter while the object
        // is in a HashSet, or is a HashMap key, changes its hash and the entry can no longer be
        // found.
        return Objects.hash(deviceId, serviceId, switchState);

    }
}
