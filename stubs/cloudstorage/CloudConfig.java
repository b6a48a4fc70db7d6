package cloudstorage;

/** Stand-in for the object-storage SDK's client configuration: whether uploads are enabled. */
public class CloudConfig {
    private boolean enabled;

    public static CloudConfig create() {
        return new CloudConfig();
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = Boolean.TRUE.equals(enabled);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
