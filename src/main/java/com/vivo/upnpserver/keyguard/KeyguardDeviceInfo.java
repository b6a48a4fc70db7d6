/*
 * Passes a device entry between processes as a parcel. The Parcel constructor reads name, device
 * id and type in exactly the order writeToParcel writes them.
 */
package com.vivo.upnpserver.keyguard;

import android.os.Parcel;
import android.os.Parcelable;

/** A cast device as the lock-screen card lists it: name, device id and device type. */
public class KeyguardDeviceInfo implements Parcelable {

    private String name;
    private String deviceId;
    /**
     * The type has no getter here; it travels only in the parcel.
     */
    private int type;

    public KeyguardDeviceInfo(String name, String deviceId, int type) {
        this.name = name;
        this.deviceId = deviceId;
        this.type = type;
    }

    /**
     * Reading out of writeToParcel's order would swap name and device id, both strings, without
     * raising any error.
     */
    protected KeyguardDeviceInfo(Parcel in) {
        name = in.readString();
        deviceId = in.readString();
        type = in.readInt();
    }

    public String getName() {
        return name;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(deviceId);
        dest.writeInt(type);
    }

    public static final Parcelable.Creator<KeyguardDeviceInfo> CREATOR = new Parcelable.Creator<KeyguardDeviceInfo>() {
        @Override
        public KeyguardDeviceInfo createFromParcel(Parcel in) {
            // Each parcel yields a new object, built by the protected constructor.
            return new KeyguardDeviceInfo(in);
        }

        @Override
        public KeyguardDeviceInfo[] newArray(int size) {
            return new KeyguardDeviceInfo[size];
        }
    };
}
