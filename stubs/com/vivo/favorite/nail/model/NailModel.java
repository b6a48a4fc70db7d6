// Stand-in for com.vivo.favorite.nail.model.NailModel (the favourites app's shortcut bar model, vendor,
// not served): whether the bar shows and where, as its service sends it.
package com.vivo.favorite.nail.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NailModel implements Parcelable {
    private boolean visible;
    private int y;
    private int height;

    protected NailModel(Parcel in) {
        visible = in.readInt() != 0;
        y = in.readInt();
        height = in.readInt();
    }

    public boolean isVisible() {
        return visible;
    }

    public int getY() {
        return y;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(visible ? 1 : 0);
        dest.writeInt(y);
        dest.writeInt(height);
    }

    public static final Creator<NailModel> CREATOR = new Creator<NailModel>() {
        @Override
        public NailModel createFromParcel(Parcel in) {
            return new NailModel(in);
        }

        @Override
        public NailModel[] newArray(int size) {
            return new NailModel[size];
        }
    };
}
