package com.bbk.cloud.backupsdk.commondatabean.config;

/**
 * Stand-in for the cloud backup SDK (com.bbk.cloud.backupsdk, served by no registry; the cloud backup app that drives it can't be had): how a module takes a restore.
 */
public class SubModuleRestoreConfig {
    private final int moduleId;
    private final String moduleName;
    private final int supportCode;

    private SubModuleRestoreConfig(Builder builder) {
        this.moduleId = builder.moduleId;
        this.moduleName = builder.moduleName;
        this.supportCode = builder.supportCode;
    }

    public static class Builder {
        private int moduleId;
        private String moduleName;
        private int supportCode;

        public Builder setModuleId(int moduleId) {
            this.moduleId = moduleId;
            return this;
        }

        public Builder setModuleName(String moduleName) {
            this.moduleName = moduleName;
            return this;
        }

        public Builder setSupportCode(int supportCode) {
            this.supportCode = supportCode;
            return this;
        }

        public SubModuleRestoreConfig build() {
            return new SubModuleRestoreConfig(this);
        }
    }
}
