/*
 * Carries a duration and a position, two ints, across Binder as a Parcelable. The Parcel
 * constructor must read them in the order writeToParcel writes them, duration then position, or
 * the two values come back swapped.
 */
package com.vivo.upnpserver.keyguard;

import android.os.Parcel;
import android.os.Parcelable;

/** Playback position of the pushed media for the lock-screen progress bar. */
public class KeyguardPositionInfo implements Parcelable {

    private int duration;
    private int position;

    public KeyguardPositionInfo(int duration, int position) {
        this.duration = duration;
        this.position = position;
    }

    protected KeyguardPositionInfo(Parcel in) {
        duration = in.readInt();
        position = in.readInt();
    }

    public int getDuration() {
        return duration;
    }

    public int getPosition() {
        return position;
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

    /**
     * Android uses this to rebuild an instance from a Parcel and to make typed arrays of them.
     */
    public static final Parcelable.Creator<KeyguardPositionInfo> CREATOR = new Parcelable.Creator<KeyguardPositionInfo>() {
        @Override
        public KeyguardPositionInfo createFromParcel(Parcel in) {
            return new KeyguardPositionInfo(in);
        }

        @Override
        public KeyguardPositionInfo[] newArray(int size) {
            return new KeyguardPositionInfo[size];
        }
    };
}
