/*
 * Carries a device uuid and an integer status across Binder as a Parcelable; the connected-device
 * query always fills it with status 0.
 */
package com.vivo.upnpserver.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceConnInfo implements Parcelable {

    private String uuid;
    private int status;

    public DeviceConnInfo(String uuid, int status) {
        this.uuid = uuid;
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes uuid first and then status, the same order the Parcel constructor reads them in;
        // changing only one side makes every later value read wrong.
        dest.writeString(uuid);
        dest.writeInt(status);
    }

    protected DeviceConnInfo(Parcel in) {
        uuid = in.readString();
        status = in.readInt();
    }

    public static final Parcelable.Creator<DeviceConnInfo> CREATOR = new Parcelable.Creator<DeviceConnInfo>() {
        @Override
        public DeviceConnInfo createFromParcel(Parcel in) {
            return new DeviceConnInfo(in);
        }

        @Override
        public DeviceConnInfo[] newArray(int size) {
            return new DeviceConnInfo[size];
        }
    };
}
