/*
 * Data holder for a service id, a device id and an error code. Gson serializes it under snake_case
 * keys taken from the SerializedName annotations. The nested builder fills one instance through
 * the setters and returns that same instance from build.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class CommonOptions {
    @SerializedName("service_id")
    private String serviceId;
    @SerializedName("device_id")
    private String deviceId;
    /**
     * Integer rather than int, so the code can be left null. With Gson's default settings a null
     * field is left out of the JSON.
     */
    @SerializedName("error_code")
    private Integer errorCode;

    public CommonOptions() {
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * The service id is labelled "sd" and the device id "dd" in this text.
     */
    public String toString() {
        return "CommonOptions{sd='" + this.serviceId + '\'' + ", dd='" + this.deviceId + '\'' + ", errorCode=" + this.errorCode + '}';
    }
    /**
     * build returns the same object every time, so a with* call made after build changes an
     * instance that has already been handed out.
     */
    public static class CommonOptionsBuilder {
        private CommonOptions options = new CommonOptions();

        public CommonOptionsBuilder() {
        }

        public CommonOptions build() {
            return this.options;
        }

        public CommonOptionsBuilder withDeviceId(String deviceId) {
            this.options.setDeviceId(deviceId);
            return this;
        }

        public CommonOptionsBuilder withErrorCode(Integer errorCode) {
            this.options.setErrorCode(errorCode);
            return this;
        }

        public CommonOptionsBuilder withServiceId(String serviceId) {
            this.options.setServiceId(serviceId);
            return this;
        }
    }
}
