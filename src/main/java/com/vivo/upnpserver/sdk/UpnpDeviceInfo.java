/*
 * Carries one discovered device across binder calls as a Parcelable: its name, identifiers, IP and
 * MAC addresses, location, numeric type and model.
 */
package com.vivo.upnpserver.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/** A found device as queryAllDevices lists it; type 0 DLNA, 1 Zenleren, 2 Miracast. */
public class UpnpDeviceInfo implements Parcelable {

    private String name;
    private String uid;
    private String udn;
    private String ip;
    private String mac;
    private String location;
    private int type;
    private String model;

    public UpnpDeviceInfo(String name, String uid, String udn, String ip, String mac, String location, int type, String model) {
        this.name = name;
        this.uid = uid;
        this.udn = udn;
        this.ip = ip;
        this.mac = mac;
        this.location = location;
        this.type = type;
        this.model = model;
    }

    /**
     * Reads seven strings and one int in exactly the order writeToParcel writes them, with type
     * between location and model. Adding a field means changing both places at the same position,
     * or every later field shifts.
     */
    protected UpnpDeviceInfo(Parcel in) {
        name = in.readString();
        uid = in.readString();
        udn = in.readString();
        ip = in.readString();
        mac = in.readString();
        location = in.readString();
        type = in.readInt();
        model = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString gives null back, so absent fields survive the
        // trip unchanged.
        dest.writeString(name);
        dest.writeString(uid);
        dest.writeString(udn);
        dest.writeString(ip);
        dest.writeString(mac);
        dest.writeString(location);
        dest.writeInt(type);
        dest.writeString(model);
    }

    public static final Parcelable.Creator<UpnpDeviceInfo> CREATOR = new Parcelable.Creator<UpnpDeviceInfo>() {
        @Override
        public UpnpDeviceInfo createFromParcel(Parcel in) {
            return new UpnpDeviceInfo(in);
        }

        @Override
        public UpnpDeviceInfo[] newArray(int size) {
            return new UpnpDeviceInfo[size];
        }
    };
}
