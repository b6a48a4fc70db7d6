/*
 * Carries a media item's duration and current position as two ints across binder calls, such as
 * PushListener.updatePositionInfo, so writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package com.vivo.upnpserver.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/** Playback position of the pushed media, in the units the player reports. */
public class PositionInfo implements Parcelable {

    private int duration;
    private int position;

    public PositionInfo(int duration, int position) {
        this.duration = duration;
        this.position = position;
    }

    /**
     * Reads in the order writeToParcel writes: duration first, then position. Swapping either side
     * silently exchanges the two values.
     */
    protected PositionInfo(Parcel in) {
        duration = in.readInt();
        position = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(duration);
        dest.writeInt(position);
    }

    public static final Parcelable.Creator<PositionInfo> CREATOR = new Parcelable.Creator<PositionInfo>() {
        @Override
        public PositionInfo createFromParcel(Parcel in) {
            return new PositionInfo(in);
        }

        @Override
        public PositionInfo[] newArray(int size) {
            return new PositionInfo[size];
        }
    };
}
