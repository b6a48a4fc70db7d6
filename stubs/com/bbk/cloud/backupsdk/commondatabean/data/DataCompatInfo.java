package com.bbk.cloud.backupsdk.commondatabean.data;

/**
 * Stand-in for the cloud backup SDK (com.bbk.cloud.backupsdk, served by no registry; the cloud backup app that drives it can't be had): the data format version of a backup.
 */
public class DataCompatInfo {
    private final int resolveVersion;
    private final int minRsvVerWhenRestore;
    private final int appVerCode;

    private DataCompatInfo(Builder builder) {
        this.resolveVersion = builder.resolveVersion;
        this.minRsvVerWhenRestore = builder.minRsvVerWhenRestore;
        this.appVerCode = builder.appVerCode;
    }

    public static class Builder {
        private int resolveVersion;
        private int minRsvVerWhenRestore;
        private int appVerCode;

        public Builder setResolveVersion(int resolveVersion) {
            this.resolveVersion = resolveVersion;
            return this;
        }

        public Builder setMinRsvVerWhenRestore(int minRsvVerWhenRestore) {
            this.minRsvVerWhenRestore = minRsvVerWhenRestore;
            return this;
        }

        public Builder setAppVerCode(int appVerCode) {
            this.appVerCode = appVerCode;
            return this;
        }

        public DataCompatInfo build() {
            return new DataCompatInfo(this);
        }
    }
}
