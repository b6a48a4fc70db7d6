/*
 * Holds the details of one cross-device touch, passed between processes as a Parcelable and mapped
 * to JSON by Gson through the @SerializedName keys. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, so the two must change together, because one
 * mismatch shifts every later read. sequenceId and touchVersion appear only in JSON and in
 * toString, never in the parcel, so an object rebuilt from a Parcel has both at 0.
 */
package com.vivo.obvezo.nfc;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 文件内容：跨设备碰一碰触碰信息
 */
public class NfcTouchedInfo implements Parcelable {

    /**
     * Android finds this static field by name when unparcelling, and createFromParcel hands the
     * Parcel straight to the Parcel constructor.
     */
    public static final Parcelable.Creator<NfcTouchedInfo> CREATOR = new Parcelable.Creator<NfcTouchedInfo>() {
        @Override
        public NfcTouchedInfo createFromParcel(Parcel in) {
            return new NfcTouchedInfo(in);
        }

        @Override
        public NfcTouchedInfo[] newArray(int size) {
            return new NfcTouchedInfo[size];
        }
    };
    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("device_name")
    private String deviceName;
    @SerializedName("device_type")
    private int deviceType;
    @SerializedName("service_id")
    private String serviceId;
    @SerializedName("self_avatar_url")
    private String selfAvatarUrl;
    @SerializedName("self_vivo_nick_name")
    private String selfVivoNickName;
    @SerializedName("real_nick_name")
    private String realNickName;
    @SerializedName("package_name")
    private String packageName;
    @SerializedName("is_transfer_scene")
    private boolean isTransferScene;
    @SerializedName("extra")
    private String extra;
    @SerializedName("open_id")
    private String openId;
    @SerializedName("token")
    private String token;
    @SerializedName("is_local")
    private boolean isLocal;
    /**
     * The JSON key keeps this exact spelling, so incoming JSON must use "remot_device_type" for
     * the value to land in this field.
     */
    @SerializedName("remot_device_type")
    private int remoteDeviceType;
    @SerializedName("sequence_id")
    private long sequenceId;
    @SerializedName("touch_version")
    private long touchVersion;
    @SerializedName("isPassive")
    private boolean isPassive;

    /**
     * Reads fifteen values in the order writeToParcel writes them, which is not the order the
     * fields are declared in: for example, openId comes before extra, and deviceType comes after
     * both.
     */
    public NfcTouchedInfo(Parcel in) {
        this.deviceId = in.readString();
        this.deviceName = in.readString();
        this.serviceId = in.readString();
        this.selfAvatarUrl = in.readString();
        this.selfVivoNickName = in.readString();
        this.packageName = in.readString();
        // A boolean travels as one byte, and any nonzero byte reads back as true, while
        // writeToParcel only ever writes 1 or 0.
        this.isTransferScene = in.readByte() != 0;
        this.openId = in.readString();
        this.extra = in.readString();
        this.deviceType = in.readInt();
        this.isPassive = in.readByte() != 0;
        this.isLocal = in.readByte() != 0;
        this.realNickName = in.readString();
        this.remoteDeviceType = in.readInt();
        this.token = in.readString();
    }

    /**
     * Private, so only code inside the class or reflection can use it, and every field keeps its
     * default of null, 0 or false.
     */
    private NfcTouchedInfo() {
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getExtra() {
        return extra;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSelfAvatarUrl() {
        return selfAvatarUrl;
    }

    public String getSelfVivoNickName() {
        return selfVivoNickName;
    }

    public String getServiceId() {
        return serviceId;
    }

    @Override
    public String toString() {
        // openId, selfVivoNickName and isLocal are left out of this text, and deviceId and
        // serviceId appear under the labels dd and sd.
        return "NfcTouchedInfo{" +
                "dd='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", sd='" + serviceId + '\'' +
                ", selfAvatar='" + selfAvatarUrl + '\'' +
                ", packageName='" + packageName + '\'' +
                ", extra='" + extra + '\'' +
                ", deviceType=" + deviceType +
                ", isTransferScene=" + isTransferScene +
                ", sequenceId=" + sequenceId +
                ", touchVersion=" + touchVersion +
                ", isPassive=" + isPassive +
                ", realVivoNickName=" + realNickName +
                ", remotDeviceType=" + remoteDeviceType +
                ", token=" + token +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract the Parcel constructor reads back, so a new field must
        // be added at the same position in both methods.
        dest.writeString(this.deviceId);
        dest.writeString(this.deviceName);
        dest.writeString(this.serviceId);
        dest.writeString(this.selfAvatarUrl);
        dest.writeString(this.selfVivoNickName);
        dest.writeString(this.packageName);
        dest.writeByte(isTransferScene ? (byte) 1 : 0);
        dest.writeString(this.openId);
        dest.writeString(this.extra);
        dest.writeInt(this.deviceType);
        dest.writeByte(isPassive ? (byte) 1 : (byte) 0);
        dest.writeByte(isLocal ? (byte) 1 : (byte) 0);
        dest.writeString(this.realNickName);
        dest.writeInt(this.remoteDeviceType);
        dest.writeString(this.token);
    }
}
