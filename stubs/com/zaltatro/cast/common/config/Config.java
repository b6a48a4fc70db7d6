// Stand-in for the ByteLink cast SDK common library (com.zaltatro.cast.common, vendor, not served):
// the settings the app initialises the SDK with, and the cast context they are bound to.
package com.zaltatro.cast.common.config;

import com.zaltatro.cast.common.ContextManager;

import java.util.Map;

public class Config {
    private String appId;
    private String deviceId;
    private String projectId;
    private String serviceName;
    private String localProtocols;
    private String licensePath;
    private boolean debug;
    private ContextManager.CastContext castContext;

    public void attachCastContext(ContextManager.CastContext context) {
        castContext = context;
        ContextManager.getConfigManager(context).setInitConfig(this);
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getLocalProtocols() {
        return localProtocols;
    }

    public boolean isEnableDebug() {
        return debug;
    }

    /** The channel that names a private discovery type: the app's builder sets none. */
    public String getPrivateChannel() {
        return null;
    }

    /** Extra key/value pairs that a receiver publishes about itself: the app's builder sets none. */
    public Map<String, String> getIdentityMap() {
        return null;
    }

    public String getLicensePath() {
        return licensePath;
    }

    public static class Builder {
        private final Config config = new Config();

        public Builder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            config.deviceId = deviceId;
            return this;
        }

        public Builder setProjectId(String projectId) {
            config.projectId = projectId;
            return this;
        }

        public Builder setServiceName(String serviceName) {
            config.serviceName = serviceName;
            return this;
        }

        public Builder setLocalProtocols(String protocols) {
            config.localProtocols = protocols;
            return this;
        }

        public Builder setLicensePath(String path) {
            config.licensePath = path;
            return this;
        }

        public Builder enableDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Config build() {
            return config;
        }
    }
}
