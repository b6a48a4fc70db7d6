/*
 * Holds the details of a connection request, the type that
 * ConnectionListener.onConnectionInitiated receives. Each public field is mapped to a JSON key by
 * SerializedName. Getters exist for five fields; the rest are read directly.
 */
package connect;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import logutil.LogUtils2;

public class ConnectionInfo2 {

  @SerializedName("auth_token")
  public String authToken;

  @SerializedName("device_name")
  public  String deviceName;

  @SerializedName("is_incoming_connection")
  public boolean incomingConnection;

  @SerializedName("device_id")
  public String deviceId;

  @SerializedName("self_open_id")
  public String selfOpenId;

  @SerializedName("self_vivo_nick_name")
  public String selfNickName;

  @SerializedName("self_avatar_url")
  public String selfAvatarUrl;

  @SerializedName("remote_avatar_url")
  public String remoteAvatarUrl;

  @SerializedName("extra_info")
  public String extraInfo;

  @SerializedName("is_same_open_id")
  public boolean sameOpenId;

  @SerializedName("is_group_owner")
  public boolean groupOwner;

  @SerializedName("qr_code_token")
  public String qrCodeToken;

  @SerializedName("remote_ip")
  public String remoteIp;

  public String getQrCodeToken() {
    return qrCodeToken;
  }

  public String getDeviceName() {
    return deviceName;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public String getExtraInfo() {
    return extraInfo;
  }

  public String getSelfNickName() {
    return selfNickName;
  }

  @Override
  public String toString() {
    // selfOpenId is printed as its hashCode, or as empty when it is null or empty, and remoteIp
    // goes through LogUtils2.maskIp. Unlike ConnectionResult.toString, deviceName is printed as is
    // here. The labels are shortened; for example deviceId prints as dd.
    return "ConnectionInfo{" +
            "authToken='" + authToken + '\'' +
            ", endPointName='" + deviceName + '\'' +
            ", isIncomingConnection=" + incomingConnection +
            ", dd='" + deviceId + '\'' +
            ", od='" + (TextUtils.isEmpty(selfOpenId) ? "" : selfOpenId.hashCode()) + '\'' +
            ", selfAvatar='" + selfAvatarUrl + '\'' +
            ", remoteAvatar='" + remoteAvatarUrl + '\'' +
            ", extraInfo='" + extraInfo + '\'' +
            ", isOd=" + sameOpenId +
            ", p2pGroupOwner=" + groupOwner +
            ", qrCodeToken=" + qrCodeToken +
            ", remoteIp=" + LogUtils2.maskIp(remoteIp) +
            '}';
  }
}
