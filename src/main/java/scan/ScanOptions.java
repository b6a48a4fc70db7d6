package scan;

import com.google.gson.annotations.SerializedName;

/**
 * What a scan looks for: the kind of device and the scan strategy. Sent to the connection
 * service as JSON.
 */
public class ScanOptions {
    @SerializedName("device_type")
    private int deviceType;

    @SerializedName("strategy")
    private int strategy;

    public int getDeviceType() {
        return deviceType;
    }

    public int getStrategy() {
        return strategy;
    }

    public static class Builder {
        private final ScanOptions options = new ScanOptions();

        public Builder deviceType(int deviceType) {
            options.deviceType = deviceType;
            return this;
        }

        public Builder strategy(int strategy) {
            options.strategy = strategy;
            return this;
        }

        public ScanOptions build() {
            return options;
        }
    }
}
