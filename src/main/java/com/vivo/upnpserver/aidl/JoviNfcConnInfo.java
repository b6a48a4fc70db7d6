/*
 * Carries a device id and an integer status across Binder as a Parcelable, used for the NFC
 * connection events sent to NFC connect listeners.
 */
package com.vivo.upnpserver.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class JoviNfcConnInfo implements Parcelable {

    private String deviceId;
    private int status;

    public JoviNfcConnInfo(String deviceId, int status) {
        this.deviceId = deviceId;
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes deviceId first and then status; the Parcel constructor must read them in the same
        // order, or status is read from the wrong bytes.
        dest.writeString(deviceId);
        dest.writeInt(status);
    }

    protected JoviNfcConnInfo(Parcel in) {
        deviceId = in.readString();
        status = in.readInt();
    }

    public static final Parcelable.Creator<JoviNfcConnInfo> CREATOR = new Parcelable.Creator<JoviNfcConnInfo>() {
        @Override
        public JoviNfcConnInfo createFromParcel(Parcel in) {
            return new JoviNfcConnInfo(in);
        }

        @Override
        public JoviNfcConnInfo[] newArray(int size) {
            return new JoviNfcConnInfo[size];
        }
    };
}
