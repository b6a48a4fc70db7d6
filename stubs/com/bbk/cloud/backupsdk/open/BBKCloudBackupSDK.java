package com.bbk.cloud.backupsdk.open;

/**
 * Stand-in for the cloud backup SDK (com.bbk.cloud.backupsdk, served by no registry; the cloud backup app that drives it can't be had): it keeps the handler the app registers, for the cloud app (here: a test) to call.
 */
public class BBKCloudBackupSDK {
    private static final BBKCloudBackupSDK INSTANCE = new BBKCloudBackupSDK();
    private IBackupRestoreHandler dataHandler;

    public static BBKCloudBackupSDK getInstance() {
        return INSTANCE;
    }

    public void registerDataHandler(IBackupRestoreHandler handler) {
        this.dataHandler = handler;
    }

    public void debug() {
    }
}
