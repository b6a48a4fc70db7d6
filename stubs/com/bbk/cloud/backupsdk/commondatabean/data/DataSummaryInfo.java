package com.bbk.cloud.backupsdk.commondatabean.data;

/**
 * Stand-in for the cloud backup SDK (com.bbk.cloud.backupsdk, served by no registry; the cloud backup app that drives it can't be had): what a module's backup holds.
 */
public class DataSummaryInfo {
    private final int moduleId;
    private final boolean hasAttachment;
    private final int dataCount;
    private final long dataSize;
    private final DataCompatInfo dataCompatInfo;

    private DataSummaryInfo(Builder builder) {
        this.moduleId = builder.moduleId;
        this.hasAttachment = builder.hasAttachment;
        this.dataCount = builder.dataCount;
        this.dataSize = builder.dataSize;
        this.dataCompatInfo = builder.dataCompatInfo;
    }

    public static class Builder {
        private int moduleId;
        private boolean hasAttachment;
        private int dataCount;
        private long dataSize;
        private DataCompatInfo dataCompatInfo;

        public Builder setModuleId(int moduleId) {
            this.moduleId = moduleId;
            return this;
        }

        public Builder setHasAttachment(boolean hasAttachment) {
            this.hasAttachment = hasAttachment;
            return this;
        }

        public Builder setDataCount(int dataCount) {
            this.dataCount = dataCount;
            return this;
        }

        public Builder setDataSize(long dataSize) {
            this.dataSize = dataSize;
            return this;
        }

        public Builder setDataCompatInfo(DataCompatInfo dataCompatInfo) {
            this.dataCompatInfo = dataCompatInfo;
            return this;
        }

        public DataSummaryInfo build() {
            return new DataSummaryInfo(this);
        }
    }
}
