/*
 * Carries a connect result, a device id string and an int status, across Binder as a Parcelable,
 * read back in the order it is written.
 */
package com.vivo.upnpserver.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/** The result of a connect request: the device id and a result code. */
public class ConnInfo implements Parcelable {

    private String deviceId;
    private int status;

    public ConnInfo(String deviceId, int status) {
        this.deviceId = deviceId;
        this.status = status;
    }

    /**
     * Must read in writeToParcel's order; readString gives null where null was written, so a null
     * device id survives the trip.
     */
    protected ConnInfo(Parcel in) {
        deviceId = in.readString();
        status = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeInt(status);
    }

    public static final Parcelable.Creator<ConnInfo> CREATOR = new Parcelable.Creator<ConnInfo>() {
        @Override
        public ConnInfo createFromParcel(Parcel in) {
            return new ConnInfo(in);
        }

        @Override
        public ConnInfo[] newArray(int size) {
            return new ConnInfo[size];
        }
    };
}
