/*
 * Carries one cast device across a Binder call as a Parcelable. Setters fill it on the sending
 * side, writeToParcel flattens its ten fields in a fixed order, and CREATOR rebuilds it on the
 * receiving side through the Parcel constructor, which reads them back in that same order.
 */
package com.vivo.obvezo.obdeto.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cast device as the app reports it to the connect center's scan (ScanResult2.onScanResult):
 * identity, kind, Bluetooth MAC, supported protocols and whether it is in use, recent or pinned.
 */
public class ScanDevice implements Parcelable {
    private String deviceId;
    private String deviceName;
    private String deviceType;
    private String manufacture;
    private String deviceModel;
    private String bluetoothMac;
    private String protocol;
    private String using;
    private int recentConn;
    private boolean pinned;

    /**
     * The Parcelable contract requires this object; newArray only allocates, so every slot starts
     * null.
     */
    public static final Parcelable.Creator<ScanDevice> CREATOR = new Parcelable.Creator<ScanDevice>() {
        public ScanDevice createFromParcel(Parcel in) {
            return new ScanDevice(in);
        }

        public ScanDevice[] newArray(int size) {
            return new ScanDevice[size];
        }
    };

    public ScanDevice() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: eight strings, then
     * recentConn, then pinned. Moving or adding a field on one side only would shift every later
     * value into the wrong field.
     */
    protected ScanDevice(Parcel in) {
        deviceId = in.readString();
        deviceName = in.readString();
        deviceType = in.readString();
        manufacture = in.readString();
        deviceModel = in.readString();
        bluetoothMac = in.readString();
        protocol = in.readString();
        using = in.readString();
        recentConn = in.readInt();
        // pinned travels as an int written as 1 or 0, and any nonzero value reads back as true.
        pinned = in.readInt() != 0;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setBluetoothMac(String bluetoothMac) {
        this.bluetoothMac = bluetoothMac;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setUsing(String using) {
        this.using = using;
    }

    public void setRecentConn(int recentConn) {
        this.recentConn = recentConn;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format shared with the Parcel constructor, and Parcel writes a
        // null string as null and reads it back as null.
        dest.writeString(deviceId);
        dest.writeString(deviceName);
        dest.writeString(deviceType);
        dest.writeString(manufacture);
        dest.writeString(deviceModel);
        dest.writeString(bluetoothMac);
        dest.writeString(protocol);
        dest.writeString(using);
        dest.writeInt(recentConn);
        dest.writeInt(pinned ? 1 : 0);
    }
}
