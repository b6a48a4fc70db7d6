/*
 * Bundles a package name, a transfer-scene flag and an extra string into a Parcelable, and the
 * Parcel constructor reads the three values in the same order that writeToParcel writes them.
 */
package com.vivo.obvezo.nfc;

import android.os.Parcel;
import android.os.Parcelable;

public class Scene implements Parcelable {
    private String packageName;
    private boolean isTransferScene;
    private String extra;

    public static final Creator<Scene> CREATOR = new Creator<Scene>() {
        @Override public Scene createFromParcel(Parcel in) {
            return new Scene(in);
        }

        @Override public Scene[] newArray(int size) {
            return new Scene[size];
        }
    };

    /**
     * Leaves both strings null and the flag false.
     */
    public Scene() {
    }

    public Scene(Parcel in) {
        this.packageName = in.readString();
        this.isTransferScene = in.readByte() != 0;
        this.extra = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override public String toString() {
        return "Scene{" + "packageName='" + packageName + '\'' + ", isTransferScene=" + isTransferScene + ", extra='" + extra + '\'' + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.packageName);
        // The flag goes out as byte 1 or 0, and the Parcel constructor treats any nonzero byte as
        // true.
        dest.writeByte(this.isTransferScene ? (byte) 1 : 0);
        dest.writeString(this.extra);
    }
}
