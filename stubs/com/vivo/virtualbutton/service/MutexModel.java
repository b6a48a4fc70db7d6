// Stand-in for com.vivo.virtualbutton.service.MutexModel (the virtual button service's state, vendor,
// not served): its mode (1 floating button, 2 bottom bar), state, and position.
package com.vivo.virtualbutton.service;

import android.os.Parcel;
import android.os.Parcelable;

public class MutexModel implements Parcelable {
    public int mode;
    public int state;
    public int top;
    public int height;
    /** "left,top,right,height" of the bottom bar in mode 2. */
    public String bounds;

    protected MutexModel(Parcel in) {
        mode = in.readInt();
        state = in.readInt();
        top = in.readInt();
        height = in.readInt();
        bounds = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
        dest.writeInt(state);
        dest.writeInt(top);
        dest.writeInt(height);
        dest.writeString(bounds);
    }

    public static final Creator<MutexModel> CREATOR = new Creator<MutexModel>() {
        @Override
        public MutexModel createFromParcel(Parcel in) {
            return new MutexModel(in);
        }

        @Override
        public MutexModel[] newArray(int size) {
            return new MutexModel[size];
        }
    };
}
