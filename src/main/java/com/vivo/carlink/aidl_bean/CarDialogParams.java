/*
 * Parcelable holder for a dialog's text and options: an icon id, an icon attribute id, a title, a
 * message, three button labels and a cancelable flag cross the parcel, while the Drawable fields
 * stay local. writeToParcel and the parcel constructor must list fields in the same order, since a
 * Parcel keeps no field names.
 */
package com.vivo.carlink.aidl_bean;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class CarDialogParams implements Parcelable {
    /**
     * CREATOR is the static field Android looks up to rebuild instances from a parcel; newArray
     * only allocates, leaving every slot null.
     */
    public static final Parcelable.Creator<CarDialogParams> CREATOR = new Parcelable.Creator<CarDialogParams>() {

        @Override // android.os.Parcelable.Creator
        public CarDialogParams createFromParcel(Parcel parcel) {
            return new CarDialogParams(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public CarDialogParams[] newArray(int i) {
            return new CarDialogParams[i];
        }
    };
    private String message = "";
    private String positiveButtonText = "";

    private Drawable positiveButtonIcon;
    private String negativeButtonText = "";

    private Drawable negativeButtonIcon;
    private String neutralButtonText = "";

    private Drawable neutralButtonIcon;
    private boolean cancelable;

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public CarDialogParams() {
    }

    private int iconId = 0;

    private Drawable icon;
    private int iconAttrId = 0;

    @Override
    public String toString() {
        // Includes the Drawable fields, so its text can show icons that a parceled copy will lack.
        return "CarDialogParams{mIconId=" + this.iconId + ", mIcon=" + this.icon + ", mIconAttrId=" + this.iconAttrId + ", mTitle='" + this.title + "', mMessage='" + this.message + "', mPositiveButtonText='" + this.positiveButtonText + "', mPositiveButtonIcon=" + this.positiveButtonIcon + ", mNegativeButtonText='" + this.negativeButtonText + "', mNegativeButtonIcon=" + this.negativeButtonIcon + ", mNeutralButtonText='" + this.neutralButtonText + "', mNeutralButtonIcon=" + this.neutralButtonIcon + ", mCancelable=" + this.cancelable + '}';
    }

    private String title = "";

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.iconId);
        parcel.writeInt(this.iconAttrId);
        parcel.writeString(this.title);
        parcel.writeString(this.message);
        parcel.writeString(this.positiveButtonText);
        parcel.writeString(this.negativeButtonText);
        parcel.writeString(this.neutralButtonText);
        // Stored as one byte: true becomes 1, false becomes 0.
        parcel.writeByte(this.cancelable ? (byte) 1 : 0);
    }

    protected CarDialogParams(Parcel parcel) {
        this.iconId = 0;
        this.iconAttrId = 0;
        this.title = "";
        this.message = "";
        this.positiveButtonText = "";
        this.negativeButtonText = "";
        this.neutralButtonText = "";
        // Reads must follow the write order exactly: two ints, five strings, then the byte;
        // reordering either side shifts every later field.
        this.iconId = parcel.readInt();
        this.iconAttrId = parcel.readInt();
        // readString returns null if the sender wrote null, so the empty defaults set above do not
        // survive that case.
        this.title = parcel.readString();
        this.message = parcel.readString();
        this.positiveButtonText = parcel.readString();
        this.negativeButtonText = parcel.readString();
        this.neutralButtonText = parcel.readString();
        // Any nonzero byte reads back as true.
        this.cancelable = parcel.readByte() != 0;
    }
}
