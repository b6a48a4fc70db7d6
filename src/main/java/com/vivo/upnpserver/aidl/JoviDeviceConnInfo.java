/*
 * Carries a device's connection change as a Parcelable: name, device id and an int state.
 * writeToParcel and the Parcel constructor handle the three values in one shared order.
 */
package com.vivo.upnpserver.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/** Connection state of a device for the Jovi listeners: name, id and 1 connected / 0 disconnected. */
public class JoviDeviceConnInfo implements Parcelable {

    private String name;
    private String deviceId;
    /**
     * The state is stored and passed as a plain int, with no check on its value.
     */
    private int state;

    public JoviDeviceConnInfo(String name, String deviceId, int state) {
        this.name = name;
        this.deviceId = deviceId;
        this.state = state;
    }

    /**
     * Reads name, deviceId and state in the order writeToParcel writes them. Both sides must
     * change together.
     */
    protected JoviDeviceConnInfo(Parcel in) {
        name = in.readString();
        deviceId = in.readString();
        state = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(deviceId);
        dest.writeInt(state);
    }

    public static final Parcelable.Creator<JoviDeviceConnInfo> CREATOR = new Parcelable.Creator<JoviDeviceConnInfo>() {
        @Override
        public JoviDeviceConnInfo createFromParcel(Parcel in) {
            return new JoviDeviceConnInfo(in);
        }

        @Override
        public JoviDeviceConnInfo[] newArray(int size) {
            return new JoviDeviceConnInfo[size];
        }
    };
}
