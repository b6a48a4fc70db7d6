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
