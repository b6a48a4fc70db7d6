/*
 * Describes the outcome of a connection attempt and is the type that
 * ConnectionListener.onConnectionResult receives. Its fields are mapped to JSON keys by
 * SerializedName. Nine fields have getters; the rest, such as groupOwner and deviceType, are read
 * directly.
 */
package connect;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import logutil.LogUtils2;

public class ConnectionResult {

  @SerializedName("remote_ip")
  public String remoteIp;

  @SerializedName("status")
  public int status;

  @SerializedName("device_id")
  public String deviceId;

  @SerializedName("device_name")
  public String deviceName;

  @SerializedName("self_vivo_nick_name")
  public String selfNickName;

  @SerializedName("self_open_id")
  public String selfOpenId;

  @SerializedName("self_avatar_url")
  public String selfAvatarUrl;

  @SerializedName("is_same_open_id")
  public boolean sameOpenId;

  @SerializedName("is_group_owner")
  public boolean groupOwner;

  /**
   * Boxed, so it stays null when the JSON lacks the key, unlike ConnectOptions.connectChannel, an
   * int that defaults to 0. Unboxing a null here throws NullPointerException.
   */
  @SerializedName("connect_channel")
  public Integer connectChannel;

  @SerializedName("service_id")
  public String serviceId;

  @SerializedName("extra_info")
  public String extraInfo;

  @SerializedName("device_type")
  public int deviceType;

  /**
   * These three keys are camelCase, unlike the snake_case keys of the other fields, and must match
   * the incoming JSON exactly.
   */
  @SerializedName("isSecConn")
  public boolean secureConnection;

  @SerializedName("isPair")
  public boolean pair;

  @SerializedName("asServer")
  public boolean asServer;

  public String getRemoteIp() {
    return remoteIp;
  }

  public int getStatus() {
    return status;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public String getSelfNickName() {
    return selfNickName;
  }

  public boolean isSameOpenId() {
    return sameOpenId;
  }

  public String getServiceId() {
    return serviceId;
  }

  public String getExtraInfo() {
    return extraInfo;
  }

  public String getSelfAvatarUrl() {
    return selfAvatarUrl;
  }

  public String getDeviceName() {
    return deviceName;
  }

  @Override
  public String toString() {
    // Prints remoteIp through maskIp, deviceName through maskName, and selfOpenId as its hashCode
    // or as empty, rather than the raw values.
    return "ConnectionResult{" +
            "rp='" + LogUtils2.maskIp(remoteIp) + '\'' +
            ", status=" + status +
            ", dd='" + deviceId + '\'' +
            ", epn='" + LogUtils2.maskName(deviceName) + '\'' +
            ", od='" + (TextUtils.isEmpty(selfOpenId) ? "" : selfOpenId.hashCode()) + '\'' +
            ", selfAvatarUrl='" + selfAvatarUrl + '\'' +
            ", isSameOd=" + sameOpenId +
            ", isGo=" + groupOwner +
            ", channel=" + connectChannel +
            ", sd='" + serviceId + '\'' +
            ", extra_info='" + extraInfo + '\'' +
            ", dt='" + deviceType + '\'' +
            ", isPair='" + pair + '\'' +
            ", isSecConn='" + secureConnection + '\'' +
            ", asServer='" + asServer + '\'' +
            '}';
  }
}
