/*
 * Holds a device's name, uid and state and flattens them into a Parcel so they can cross Binder.
 */
package com.vivo.upnpserver.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/** A device as IUpnpSdkService reports it: name, uid and connect state. */
public class DeviceInfo implements Parcelable {

    private String name;
    private String uid;
    private int state;

    public DeviceInfo(String name, String uid, int state) {
        this.name = name;
        this.uid = uid;
        this.state = state;
    }

    /**
     * Reads in the order writeToParcel writes: name, uid, state. Changing one side alone shifts
     * every later field.
     */
    protected DeviceInfo(Parcel in) {
        name = in.readString();
        uid = in.readString();
        state = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors among the fields.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(uid);
        dest.writeInt(state);
    }

    /**
     * Typed reads such as readTypedObject use this to build each instance.
     */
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
