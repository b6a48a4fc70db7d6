package com.bbk.cloud.backupsdk.open;

/**
 * Stand-in for the cloud backup SDK (com.bbk.cloud.backupsdk, served by no registry; the cloud backup app that drives it can't be had): no cloud app is here to call the handler the app registers.
 */
public class BBKCloudBackupSDK {
    private static final BBKCloudBackupSDK INSTANCE = new BBKCloudBackupSDK();

    public static BBKCloudBackupSDK getInstance() {
        return INSTANCE;
    }

    public void registerDataHandler(IBackupRestoreHandler handler) {
    }

    public void debug() {
    }
}
