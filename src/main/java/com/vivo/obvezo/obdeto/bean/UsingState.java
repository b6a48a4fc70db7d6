/*
 * Pairs a service id with a usage state as a mutable value that can be parcelled, copied and
 * compared. The two public fields can be set directly or through setters. writeToParcel sends
 * serviceId and then state, and both the Parcel constructor and readFromParcel read them back in
 * that order. equals and hashCode both use the two fields.
 */
package com.vivo.obvezo.obdeto.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class UsingState implements Parcelable, Cloneable {
    public String serviceId;

    @CCUsingState
    public int state;

    public static final Parcelable.Creator<UsingState> CREATOR = new Parcelable.Creator<UsingState>() {
        public UsingState createFromParcel(Parcel in) {
            return new UsingState(in);
        }

        public UsingState[] newArray(int size) {
            return new UsingState[size];
        }
    };

    public UsingState() {

    }

    /**
     * Copies both fields and shares the String, which is immutable, so later changes to the
     * original do not reach the copy. A null argument throws NullPointerException.
     */
    public UsingState(UsingState usingState) {
        this.serviceId = usingState.serviceId;
        this.state = usingState.state;
    }

    public UsingState(Parcel in) {
        this.serviceId = in.readString();
        this.state = in.readInt();
    }

    public String getServiceId() {
        return serviceId;
    }

    public int getState() {
        return state;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "UsingState{" +
                "serviceId='" + serviceId + '\'' +
                ", state=" + state +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceId);
        dest.writeInt(state);
    }

    public void readFromParcel(Parcel source) {
        this.serviceId = source.readString();
        this.state = source.readInt();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        UsingState that = (UsingState) object;
        return state == that.state
                && Objects.equals(serviceId, that.serviceId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(serviceId, state);
    }

    @Override
    public UsingState clone() {
        // The class implements Cloneable, so Object.clone does not throw here and the catch exists
        // only for the checked exception. The result is a field-by-field copy, the same as the
        // copy constructor gives.
        try {
            return (UsingState) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }
}
