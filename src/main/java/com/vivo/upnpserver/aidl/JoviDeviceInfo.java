/*
 * Carries a found device as a Parcelable with six string fields: name, uid, udn, ip, mac and
 * location. writeToParcel and the Parcel constructor handle them in the same fixed order, and
 * CREATOR rebuilds an instance from a Parcel.
 */
package com.vivo.upnpserver.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/** A found device as queryAllDevices lists it for Jovi. */
public class JoviDeviceInfo implements Parcelable {

    private String name;
    private String uid;
    private String udn;
    private String ip;
    private String mac;
    private String location;

    public JoviDeviceInfo(String name, String uid, String udn, String ip, String mac, String location) {
        this.name = name;
        this.uid = uid;
        this.udn = udn;
        this.ip = ip;
        this.mac = mac;
        this.location = location;
    }

    /**
     * All six values are strings, so only their order tells them apart. Reading out of step with
     * writeToParcel would silently put the ip into udn and so on.
     */
    protected JoviDeviceInfo(Parcel in) {
        name = in.readString();
        uid = in.readString();
        udn = in.readString();
        ip = in.readString();
        mac = in.readString();
        location = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the format the Parcel constructor expects: name, uid, udn, ip, mac,
     * location.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(uid);
        dest.writeString(udn);
        dest.writeString(ip);
        dest.writeString(mac);
        dest.writeString(location);
    }

    public static final Parcelable.Creator<JoviDeviceInfo> CREATOR = new Parcelable.Creator<JoviDeviceInfo>() {
        @Override
        public JoviDeviceInfo createFromParcel(Parcel in) {
            return new JoviDeviceInfo(in);
        }

        @Override
        public JoviDeviceInfo[] newArray(int size) {
            return new JoviDeviceInfo[size];
        }
    };
}
