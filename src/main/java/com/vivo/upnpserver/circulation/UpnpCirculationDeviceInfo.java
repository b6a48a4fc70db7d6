/*
 * Describes a circulation device by uuid, name, type, status and two flags, and moves it between
 * processes as a Parcelable. writeToParcel, the Parcel constructor and readFromParcel all use one
 * field order. Any new field has to go in the same place in all three, or later values are read
 * into the wrong fields.
 */
package com.vivo.upnpserver.circulation;

import android.os.Parcel;
import android.os.Parcelable;

public class UpnpCirculationDeviceInfo implements Parcelable {

    public static final Creator<UpnpCirculationDeviceInfo> CREATOR =
            new Creator<UpnpCirculationDeviceInfo>() {
                @Override
                public UpnpCirculationDeviceInfo createFromParcel(Parcel source) {
                    return new UpnpCirculationDeviceInfo(source);
                }

                @Override
                public UpnpCirculationDeviceInfo[] newArray(int size) {
                    return new UpnpCirculationDeviceInfo[size];
                }
            };

    private String uuid;//设备的唯一表示码
    private String name;//设备名称
    private int type;//设备的类型
    private int status;//设备的状态
    /**
     * Both flags are written as single bytes, 1 or 0, and any non-zero byte reads back as true.
     */
    private boolean supportsPush;
    private boolean online;

    /**
     * Builds a device directly from its values. The Parcel constructor is used only when
     * rebuilding one that has been received.
     */
    public UpnpCirculationDeviceInfo(
            String uuid,
            String name,
            int type,
            int status,
            boolean supportsPush,
            boolean online
    ) {
        this.uuid = uuid;
        this.name = name;
        this.type = type;
        this.status = status;
        this.supportsPush = supportsPush;
        this.online = online;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Refills this existing object from a parcel in the same order as the Parcel constructor,
     * rather than creating a new object.
     */
    public void readFromParcel(Parcel parcel) {

        uuid = parcel.readString();
        name = parcel.readString();
        type = parcel.readInt();
        status = parcel.readInt();
        supportsPush = parcel.readByte() != 0;
        online = parcel.readByte() != 0;

    }

    /**
     * The only setter. Every other field stays as set by a constructor or by readFromParcel.
     */
    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null uuid or name is allowed. Parcel writes null so that readString gives null back.
        dest.writeString(uuid);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeByte((byte) (supportsPush ? 1 : 0));
        dest.writeByte((byte) (online ? 1 : 0));
    }


    protected UpnpCirculationDeviceInfo(Parcel in) {
        uuid = in.readString();
        name = in.readString();
        type = in.readInt();
        status = in.readInt();
        supportsPush = in.readByte() != 0;
        online = in.readByte() != 0;
    }


}
