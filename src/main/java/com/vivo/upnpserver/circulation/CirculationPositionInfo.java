/*
 * Carries a playback position and a duration as two ints through a Parcel.
 */
package com.vivo.upnpserver.circulation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 当前播放位置信息
 */
public class CirculationPositionInfo implements Parcelable {

    /**
     * The framework rebuilds instances through CREATOR. The only constructor takes a Parcel, so
     * objects of this class come only from parcel data.
     */
    public static final Parcelable.Creator<CirculationPositionInfo> CREATOR =
            new Parcelable.Creator<CirculationPositionInfo>() {
                @Override
                public CirculationPositionInfo createFromParcel(Parcel source) {
                    return new CirculationPositionInfo(source);
                }

                @Override
                public CirculationPositionInfo[] newArray(int size) {
                    return new CirculationPositionInfo[size];
                }
            };
    private int position;
    private int duration;

    /**
     * Reads position and then duration, the same order writeToParcel writes them. Swapping the
     * order on either side would exchange the two values.
     */
    protected CirculationPositionInfo(Parcel in) {
        position = in.readInt();
        duration = in.readInt();
    }

    /**
     * 当前播放位置
     */
    public int getPosition() {
        return position;
    }

    /**
     * 当前播放视频长度
     */
    public int getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.position);
        dest.writeInt(this.duration);
    }
}
