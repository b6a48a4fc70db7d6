package discovery;

import com.google.gson.annotations.SerializedName;

/**
 * A service found on a nearby device, as the AI engine's scan reports it ("config_json" of a
 * found-service event). Gson fills each field from its SerializedName key.
 */
public class ScanInfo {
    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("device_name")
    private String deviceName;

    @SerializedName("service_id")
    private String serviceId;

    @SerializedName("device_type")
    private int deviceType;

    // The account details of the found device that the cast device list shows.
    @SerializedName("same_open_id")
    private boolean sameOpenId;

    @SerializedName("self_avatar_url")
    private String selfAvatarUrl;

    @SerializedName("self_nick_name")
    private String selfNickName;

    @SerializedName("vivo_avatar_url")
    private String vivoAvatarUrl;

    public boolean isSameOpenId() {
        return sameOpenId;
    }

    public String getSelfAvatarUrl() {
        return selfAvatarUrl;
    }

    public String getSelfNickName() {
        return selfNickName;
    }

    public String getVivoAvatarUrl() {
        return vivoAvatarUrl;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getServiceId() {
        return serviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    @Override
    public String toString() {
        return "ScanInfo{deviceId='" + deviceId + "', deviceName='" + deviceName + "', serviceId='" + serviceId
                + "', deviceType=" + deviceType + '}';
    }
}
