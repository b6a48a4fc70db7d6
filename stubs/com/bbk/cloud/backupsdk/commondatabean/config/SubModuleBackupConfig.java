package com.bbk.cloud.backupsdk.commondatabean.config;

/**
 * Stand-in for the cloud backup SDK (com.bbk.cloud.backupsdk, served by no registry; the cloud backup app that drives it can't be had): one backup module that an app offers.
 */
public class SubModuleBackupConfig {
    private final int moduleId;
    private final String bizTag;
    private final String moduleName;
    private final int supportCode;
    private final String pkgName;

    private SubModuleBackupConfig(Builder builder) {
        this.moduleId = builder.moduleId;
        this.bizTag = builder.bizTag;
        this.moduleName = builder.moduleName;
        this.supportCode = builder.supportCode;
        this.pkgName = builder.pkgName;
    }

    public static class Builder {
        private int moduleId;
        private String bizTag;
        private String moduleName;
        private int supportCode;
        private String pkgName;

        public Builder setModuleId(int moduleId) {
            this.moduleId = moduleId;
            return this;
        }

        public Builder setBizTag(String bizTag) {
            this.bizTag = bizTag;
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

        public Builder setPkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        public SubModuleBackupConfig build() {
            return new SubModuleBackupConfig(this);
        }
    }
}
