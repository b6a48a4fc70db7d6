package com.bbk.cloud.backupsdk.open;

import com.bbk.cloud.backupsdk.commondatabean.data.AttachmentInfo;
import com.bbk.cloud.backupsdk.commondatabean.data.DataSummaryInfo;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the cloud backup SDK (com.bbk.cloud.backupsdk, served by no registry; the cloud backup app that drives it can't be had): the app's side of a backup and a restore, registered through BBKCloudBackupSDK.
 */
public interface IBackupRestoreHandler {
    void onGetConfigForBackup(BackupConfigCallback callback);

    void onInitBackup(int moduleId, ResultCallBack callback);

    void onGetSummaryForBackup(int moduleId, BackupDataSummaryCallback callback);

    int onBackup(int moduleId, byte[] bytes) throws IOException;

    void onGetUploadAttachmentInBackup(int moduleId, BackupAttachmentInfoCallback callback);

    void onGetConfigForRestore(int moduleId, DataSummaryInfo recoveredBackupData, RestoreConfigCallback callback);

    void onInitRestore(int moduleId, ResultCallBack callback);

    void onGetDownloadAttachmentInRestore(int moduleId, List<AttachmentInfo> list, RestoreAttachmentInfoCallback callback);

    void onRestore(int moduleId, byte[] bytes, int offset, int length);

    void onDataWriteAfterRestore(int moduleId, ResultCallBack callback);
}
