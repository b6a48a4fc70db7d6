package com.bbk.cloud.backupsdk.open;

import com.bbk.cloud.backupsdk.commondatabean.config.SubModuleBackupConfig;

import java.util.List;

/** Stand-in for the cloud backup SDK (com.bbk.cloud.backupsdk, served by no registry; the cloud backup app that drives it can't be had). */
public interface BackupConfigCallback {
    void onConfigFinish(List<SubModuleBackupConfig> configs);
}
