/*
 * Carries a device's identity, name, owner flag, signal, version, band and type between components
 * as a Parcelable. Within this class, fields are filled only by the Parcel constructor. Two
 * devices count as equal when their deviceId and address match.
 */
package com.vivo.pcsuite.pcconnect;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public class Device implements Parcelable {
    private String address;
    private String deviceId;
    private String extraInfo;
    private String deviceName;
    private String userName;
    private boolean isOwnerId;
    private int signal;
    private int version;
    private int band;
    /**
     * Stays 4 for objects built with the no-argument constructor; the Parcel constructor
     * overwrites it.
     */
    private int deviceType = 4;


    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        Device device = (Device) o;
        // Expects deviceId and address to be non-null on this object. hashCode hashes the same two
        // fields, so equal devices share a hash.
        return deviceId.equals(device.deviceId) && address.equals(device.address);
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceId, address);
    }

    @NonNull
    @Override
    public String toString() {
        // Leaves out address, deviceId and extraInfo.
        return "Device{" +
                ", deviceName='" + deviceName + '\'' +
                ", isOd=" + isOwnerId +
                ", signal=" + signal +
                ", version=" + version +
                ", band=" + band +
                ", userName='" + userName + '\'' +
                ", deviceType='" + deviceType + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in Device(Parcel) field by field. Reordering
        // or adding a field on only one side shifts every later value.
        dest.writeString(extraInfo);
        dest.writeString(deviceName);
        dest.writeByte((byte) (isOwnerId ? 1 : 0));
        dest.writeInt(signal);
        dest.writeInt(version);
        dest.writeInt(band);
        dest.writeString(userName);
        dest.writeString(deviceId);
        dest.writeInt(deviceType);
        dest.writeString(address);
    }

    public Device(Parcel in) {
        extraInfo = in.readString();
        deviceName = in.readString();
        // The boolean travels as one byte, and any non-zero byte reads back as true.
        isOwnerId = in.readByte() != 0;
        signal = in.readInt();
        version = in.readInt();
        band = in.readInt();
        userName = in.readString();
        deviceId = in.readString();
        deviceType = in.readInt();
        address = in.readString();
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    public Device() {

    }

}
