/*
 * Carries one DLNA device, its name and UDN, as a Parcelable across a Binder call. writeToParcel
 * and the Parcel constructor handle the two strings in the same order.
 */
package com.vivo.upnpserver.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/** A found DLNA device as getDeviceList reports it: friendly name and UDN. */
public class DeviceInfo implements Parcelable {

    private String name;
    private String udn;

    public DeviceInfo(String name, String udn) {
        this.name = name;
        this.udn = udn;
    }

    /**
     * Reads in the same order writeToParcel writes: name first, then udn. Swapping one side would
     * swap the two values.
     */
    protected DeviceInfo(Parcel in) {
        name = in.readString();
        udn = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(udn);
    }

    public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
}
