/*
 * Carries a push result across a binder call as three ints. writeToParcel and readFromParcel must
 * keep the same field order, because a parcel is read back by position only.
 */
package com.vivo.upnpserver.circulation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of a circulation push handed to the calling app: state, result code and the device
 * type taken over, written and read in that order.
 */
public class ResultInfo implements Parcelable {
    public static final Parcelable.Creator<ResultInfo> CREATOR = new Parcelable.Creator<ResultInfo>() {
        @Override
        public ResultInfo createFromParcel(Parcel source) {
            // A zero-filled placeholder is built first and then overwritten by readFromParcel, so
            // every field comes from the parcel.
            ResultInfo info = new ResultInfo(0, 0, 0);
            info.readFromParcel(source);
            return info;
        }

        @Override
        public ResultInfo[] newArray(int size) {
            return new ResultInfo[size];
        }
    };
    private int state;
    private int resultCode;
    private int deviceType;

    public ResultInfo(int state, int resultCode, int deviceType) {
        this.state = state;
        this.resultCode = resultCode;
        this.deviceType = deviceType;
    }

    public int getState() {
        return state;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getDeviceType() {
        return deviceType;
    }

    /**
     * Reads the three ints in the order writeToParcel wrote them. Swapping any two would silently
     * exchange state, result code and device type.
     */
    public void readFromParcel(Parcel in) {
        state = in.readInt();
        resultCode = in.readInt();
        deviceType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(state);
        dest.writeInt(resultCode);
        dest.writeInt(deviceType);
    }
}
