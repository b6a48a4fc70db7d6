/*
 * Backs up and restores one module's switch settings, stored as a shared-preferences XML file in
 * the app data directory, through a backup SDK handler interface. For backup, onInitBackup copies
 * seven switches from the legacy prefs into the new prefs file and opens that file. onBackup then
 * streams its bytes, while the summary, config and attachment callbacks describe module 122501 and
 * that file. For restore, onInitRestore (or the first onRestore) opens the same file for writing
 * and onRestore appends chunks. onDataWriteAfterRestore closes it and applies the switches to the
 * legacy prefs and to system secure settings; the two stream fields carry state across these
 * calls.
 */
package upnp.backup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.bbk.cloud.backupsdk.commondatabean.config.SubModuleBackupConfig;
import com.bbk.cloud.backupsdk.commondatabean.config.SubModuleRestoreConfig;
import com.bbk.cloud.backupsdk.commondatabean.data.AttachmentInfo;
import com.bbk.cloud.backupsdk.commondatabean.data.DataCompatInfo;
import com.bbk.cloud.backupsdk.commondatabean.data.DataSummaryInfo;
import com.bbk.cloud.backupsdk.open.BackupAttachmentInfoCallback;
import com.bbk.cloud.backupsdk.open.BackupConfigCallback;
import com.bbk.cloud.backupsdk.open.BackupDataSummaryCallback;
import com.bbk.cloud.backupsdk.open.IBackupRestoreHandler;
import com.bbk.cloud.backupsdk.open.RestoreAttachmentInfoCallback;
import com.bbk.cloud.backupsdk.open.RestoreConfigCallback;
import com.bbk.cloud.backupsdk.open.ResultCallBack;
import com.vivo.castmodule.common.gson.MessageInfo;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import cast.connect.CastManager;

import vivo.restrictedusage.annotation.RestrictedUsage;

@RestrictedUsage(supportRegions = 1)
public class UpnpBackupHandler implements IBackupRestoreHandler {
    /**
     * Application context, so the handler does not keep the caller's own context alive.
     */
    private final Context context;
    /**
     * Opened on the new prefs file by onInitBackup and read chunk by chunk in onBackup; stays null
     * if the file could not be opened, which makes onBackup throw.
     */
    private InputStream inputStream;
    /**
     * Opened by onInitRestore or lazily by onRestore, which truncates the file. Each chunk is
     * written and flushed, and the stream is closed in onDataWriteAfterRestore.
     */
    private OutputStream outputStream;

    public UpnpBackupHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onInitBackup(int moduleId, @NonNull ResultCallBack callback) {
        Logger2.info("BackupHandlerImpl", "onInitBackup");
        // Other module ids skip preparation but still receive the success code 1.
        if (moduleId == 122501) {
            File backupFile = new File(context.getDataDir() + "/shared_prefs/media_shared_sp_new.xml");
            // Runs before the stream opens because copySwitchPrefs commits each value
            // synchronously, so the XML on disk already holds the current legacy switches when it
            // is read.
            copyLegacyPrefs();
            try {
                inputStream = new FileInputStream(backupFile);
            } catch (FileNotFoundException e) {
                // A missing file is only logged and init still reports 1; the failure surfaces
                // later when onBackup finds inputStream null.
                Logger2.error("BackupHandlerImpl", "onInitBackup, " + e.getMessage());
            }
        }
        callback.onFinish(1);
    }

    @Override
    @SuppressLint("SecDev_Quality_DR_28")
    public void onGetSummaryForBackup(int moduleId, @NonNull BackupDataSummaryCallback callback) {
        Logger2.info("BackupHandlerImpl", "onGetSummaryForBackup");
        DataSummaryInfo dataSummaryInfo = null;
        PackageManager packageManager = UpnpApplication.getInstance().getPackageManager();
        // Stays 0 when the package lookup fails, so the summary then carries app version code 0.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo("com.vivo.upnpserver", 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException exception) {
            Logger2.error("BackupHandlerImpl" , "onGetSummaryForBackup, " + exception.getMessage());
        }
        // For any other module the callback receives null.
        if (moduleId == 122501) {
            DataCompatInfo dataCompatInfo = new DataCompatInfo.Builder()
                    .setResolveVersion(1)
                    .setMinRsvVerWhenRestore(1)
                    .setAppVerCode(versionCode).build();
            // Fixed summary: the count 7 equals the number of switches copySwitchPrefs copies, and
            // the size is the constant 1000 rather than the file's real length.
            dataSummaryInfo = new DataSummaryInfo.Builder()
                    .setModuleId(122501)
                    .setHasAttachment(true)
                    .setDataCount(7)  //设置当前备份的条目总数
                    .setDataSize(1000L)
                    .setDataCompatInfo(dataCompatInfo)
                    .build();
        }
        callback.onDataSummaryFinish(dataSummaryInfo);
    }

    @Override
    public int onBackup(int moduleId, byte[] bytes) throws IOException {
        Logger2.info("BackupHandlerImpl", "onBackup");
        if (moduleId == 122501) {
            // Null means onInitBackup was not called for this module or could not open the file.
            if (inputStream == null) {
                Logger2.info("BackupHandlerImpl", "onBackup no data inputStream");
                throw new IOException("onBackup fail, no data inputStream");
            }
            try {
                // Returns up to bytes.length bytes, or -1 at end of file. For example, a 2500-byte
                // file read with a 4096-byte buffer gives 2500 on the first call and -1 on the
                // next.
                int lengths = inputStream.read(bytes);
                Logger2.info("BackupHandlerImpl", "onBackup lengths = " + lengths);
                return lengths;
            } catch (IOException e) {
                // The original exception survives only in this log line; the rethrown IOException
                // carries a fixed message.
                Logger2.info("BackupHandlerImpl", "onBackup error: " + e.getMessage());
                //对调用方抛出异常并被感知
                throw new IOException("onBackup exception");
            }
        }
        // Other modules contribute no bytes.
        return 0;
    }

    @Override
    public void onGetConfigForBackup(@NonNull BackupConfigCallback callback) {
        Logger2.info("BackupHandlerImpl", "onGetConfigForBackup");
        ArrayList<SubModuleBackupConfig> result  = new ArrayList<>();
        // Declares a single sub-module with the same id, package name and support code used by the
        // summary and restore config.
        result.add(new SubModuleBackupConfig.Builder()
                .setModuleId(122501)
                .setBizTag("WP_UPNPSERVER")
                // 模块名称字符串资源
                .setModuleName(context.getString(2131755576))
                .setSupportCode(1)
                .setPkgName("com.vivo.upnpserver")
                .build());
        callback.onConfigFinish(result);
    }

    @Override
    public void onGetUploadAttachmentInBackup(int moduleId, @NonNull BackupAttachmentInfoCallback callback) {
        Logger2.info("BackupHandlerImpl", "onGetUploadAttachmentInBackup");
        List<AttachmentInfo> infos = new ArrayList<>();
        if (moduleId == 122501) {
            AttachmentInfo info = new AttachmentInfo();
            info.setAttachmentName("media_shared_sp_new.xml");
            // 内部路径（data/data)
            info.setAttachmentAbsPath(context.getDataDir() + "/shared_prefs/media_shared_sp_new.xml");
            info.setAttachmentSize(1000L);
            infos.add(info);
        }
        callback.onAttachmentFinish(infos);
    }

    @Override
    public void onGetConfigForRestore(int moduleId, @NonNull DataSummaryInfo recoveredBackupData,
                                      @NonNull RestoreConfigCallback callback) {
        Logger2.info("BackupHandlerImpl", "onGetConfigForRestore");
        // Neither moduleId nor recoveredBackupData is consulted; the result always names module
        // 122501 with support code 1.
        SubModuleRestoreConfig result = new SubModuleRestoreConfig.Builder()
                .setModuleId(122501)
                .setModuleName(context.getString(2131755576))
                .setSupportCode(1)
                .build();
        callback.onConfigFinish(result);
    }

    @Override
    public void onInitRestore(int moduleId, ResultCallBack callBack) {
        Logger2.info("BackupHandlerImpl", "onInitRestore");
        // Unlike onInitBackup, no moduleId check is made here, so this file is opened and emptied
        // for any module's restore.
        File restoreFile = new File(context.getDataDir() + "/shared_prefs/media_shared_sp_new.xml");
        if (restoreFile.getParentFile() != null) {
            // Creating shared_prefs first lets the open succeed on a data directory where no prefs
            // were ever written.
            restoreFile.getParentFile().mkdirs();
        }
        try {
            outputStream = new FileOutputStream(restoreFile);
        } catch (FileNotFoundException e) {
            Logger2.error("BackupHandlerImpl","onInitRestore error: " + e.getMessage());
            // Reports 0 and returns so the success code is not sent too; onRestore will still try
            // to open the file itself.
            callBack.onFinish(0);
            return;
        }
        callBack.onFinish(1);
    }

    @Override
    public void onGetDownloadAttachmentInRestore(int moduleId, @NonNull List<AttachmentInfo> list,
                                                 @NonNull RestoreAttachmentInfoCallback callback) {
        Logger2.info("BackupHandlerImpl", "onGetDownloadAttachmentInRestore");
        if (moduleId == 122501) {
            // Hands back a copy of every offered attachment; for other module ids the callback is
            // never invoked.
            callback.onAttachmentInfoFinish(new ArrayList<>(list));
        }
    }

    @Override
    public void onRestore(int moduleId, byte[] bytes, int offset, int length) {
        Logger2.info("BackupHandlerImpl", "onRestore");
        if (moduleId == 122501) {
            try {
                // Opens only when no stream exists yet, so later chunks append to the one open
                // stream instead of truncating the file again.
                if (outputStream == null) {
                    File restoreFile = new File(context.getDataDir() + "/shared_prefs/media_shared_sp_new.xml");
                    if (restoreFile.getParentFile() != null) {
                        restoreFile.getParentFile().mkdirs();
                    }
                    outputStream = new FileOutputStream(restoreFile);
                }
                // A length of -1 writes nothing; otherwise bytes from offset to offset+length-1
                // are appended.
                if (length != -1) {
                    outputStream.write(bytes, offset, length);
                }
            } catch (IOException e) {
                // Write errors are only logged, so the caller gets no signal and the next chunk is
                // still attempted.
                Logger2.error("BackupHandlerImpl","onRestore error: " + e.getMessage());
            } finally {
                // Flushing after every chunk pushes the data to the file even before
                // onDataWriteAfterRestore closes the stream.
                try {
                    if (outputStream != null) {
                        outputStream.flush();
                    }
                } catch (IOException e) {
                    Logger2.error("BackupHandlerImpl","onRestore finally error: " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void onDataWriteAfterRestore(int moduleId, @NonNull ResultCallBack callBack) {
        Logger2.info("BackupHandlerImpl", "onDataWriteAfterRestore");
        if (moduleId == 122501) {
            try {
                // Closing before restoreSwitches ensures the file is complete when the prefs
                // reload it.
                if (outputStream != null) {
                    outputStream.close();
                }
                // Skipped if close throws; in both cases the callback below still reports 1.
                restoreSwitches();
            } catch (IOException e) {
                Logger2.error("BackupHandlerImpl","onDataWriteAfterRestore error: " + e.getMessage());
            }
            // Other module ids get no callback at all.
            callBack.onFinish(1);
        }
    }

    /**
     * 从老的SP文件中复制数据到新的SP文件
     */
    private void copyLegacyPrefs() {
        // The legacy file name differs from the new one; only the new file is listed as the backup
        // attachment.
        SharedPreferences oldPrefs = context.getSharedPreferences("media_shared_sp",
                Context.MODE_PRIVATE);
        SharedPreferences newPrefs = context.getSharedPreferences("media_shared_sp_new",
                Context.MODE_PRIVATE);
        copySwitchPrefs(oldPrefs, newPrefs);
    }

    /**
     * 将开关状态从源sp复制到目标sp
     * @param oldPrefs 读取开关状态的源sp文件
     * @param newPrefs 写入开关状态的目标sp文件
     */
    @SuppressLint("SecDev_Quality_DR_19")
    private void copySwitchPrefs(SharedPreferences oldPrefs, SharedPreferences newPrefs) {
        // Each key is read with its own default and committed separately, so a key missing from
        // the source is written with that default. Example: a source holding only
        // privacy_switcher=false yields media_shared_switcher false, privacy false, and the other
        // five true.
        newPrefs.edit().putBoolean("media_shared_switcher",
                oldPrefs.getBoolean("media_shared_switcher", false)).commit();
        newPrefs.edit().putBoolean("privacy_switcher",
                oldPrefs.getBoolean("privacy_switcher", true)).commit();
        newPrefs.edit().putBoolean("screenoff_cast_switcher",
                oldPrefs.getBoolean("screenoff_cast_switcher", true))
                .commit();
        newPrefs.edit().putBoolean("file_relay_switcher",
                oldPrefs.getBoolean("file_relay_switcher", true))
                .commit();
        newPrefs.edit().putBoolean("message_relay_qq_switcher",
                oldPrefs.getBoolean("message_relay_qq_switcher", true))
                .commit();
        newPrefs.edit().putBoolean("message_relay_vchat_switcher",
                oldPrefs.getBoolean("message_relay_vchat_switcher", true))
                .commit();
        newPrefs.edit().putBoolean("background_cast_switcher",
                oldPrefs.getBoolean("background_cast_switcher", true))
                .commit();
    }

    /**
     * 数据恢复后将新sp中的开关状态写回旧sp，并应用到系统设置
     */
    private void restoreSwitches() {
        // MODE_MULTI_PROCESS reloads the file just restored behind the prefs' back; the copy a backup
        // left in memory would otherwise be read instead (as BackupRestoreDataChunk reads it).
        SharedPreferences newPrefs = context.getSharedPreferences("media_shared_sp_new",
                Context.MODE_MULTI_PROCESS);
        SharedPreferences oldPrefs = context.getSharedPreferences("media_shared_sp",
                Context.MODE_PRIVATE);
        // Reverse of the backup-time copy: restored values go back into the legacy prefs, then are
        // re-read below to apply them.
        copySwitchPrefs(newPrefs, oldPrefs);
        // Same defaults as copySwitchPrefs, so a key absent from the restored file gets identical
        // values here and in the legacy prefs.
        boolean isSourceEnable = newPrefs.getBoolean("media_shared_switcher",
                false);
        boolean isPrivacyStatus = newPrefs.getBoolean("privacy_switcher",
                true);
        boolean isScreenOffEnable = newPrefs.getBoolean("screenoff_cast_switcher",
                true);
        boolean isFileRelayEnable = newPrefs.getBoolean("file_relay_switcher",
                true);
        boolean isMessageRelayQQEnable = newPrefs.getBoolean("message_relay_qq_switcher",
                true);
        boolean isMessageRelayVchatEnable = newPrefs.getBoolean("message_relay_vchat_switcher",
                true);
        boolean isBackgroundCastEnable = newPrefs.getBoolean("background_cast_switcher",
                true);
        Logger2.info("BackupHandlerImpl", " restoreData sourceStatus = " + isSourceEnable
                + ", privacyStatus = " + isPrivacyStatus
                + ", screenOffCastStatus = " + isScreenOffEnable
                + ", fileRelayStatus = " + isFileRelayEnable
                + ", messageRelayQQStatus = " + isMessageRelayQQEnable
                + ", messageRelayVchatStatus = " + isMessageRelayVchatEnable
                + ", backgroundCastStatus = " + isBackgroundCastEnable);
        // Relay and background-cast settings are applied only on non-tablet devices; privacy and
        // screen-off below apply on every device.
        if (!CommonUtils.isTabletDevice()) {
            if (CommonUtils.isObveZoSdkAvailable()) {
                // Runs only when that SDK check passes; otherwise file and message relay states
                // are left unchanged.
                CastManager.getInstance().setFileRelay2(isFileRelayEnable);
                List<MessageInfo> localMessageList = CastManager.getInstance().getMessageRelayList2();
                // Only entries with the two listed package names change; all others keep their
                // state, and the whole list is written back afterwards.
                for (MessageInfo messageInfo : localMessageList) {
                    if (messageInfo.getPackageName().equals("com.tencent.mm")) {
                        Logger2.info("BackupHandlerImpl", "data restore set Vchat MessageInfo packageName:" + messageInfo.getPackageName() +
                                ", isOpen :" + isMessageRelayVchatEnable);
                        messageInfo.setOpen(isMessageRelayVchatEnable);
                    }
                    if (messageInfo.getPackageName().equals("com.tencent.mobileqq")) {
                        Logger2.info("BackupHandlerImpl", "data restore set QQ MessageInfo packageName:" + messageInfo.getPackageName() +
                                ", isOpen :" + isMessageRelayQQEnable);
                        messageInfo.setOpen(isMessageRelayQQEnable);
                    }
                }
                CastManager.getInstance().setMessageRelay2(localMessageList);
            }
            if (isBackgroundCastEnable) {
                // Stored as the string "1" or "0" rather than an integer.
                Settings.Secure.putString(context.getContentResolver(), "nfc_background_cast_on", "1");
            } else {
                Settings.Secure.putString(context.getContentResolver(), "nfc_background_cast_on", "0");
            }
        }
        // Runs on every device type, including tablets where the background-cast secure setting is
        // not written.
        oldPrefs.edit().putBoolean("background_cast_switcher",
                        isBackgroundCastEnable)
                .commit();
        if (isPrivacyStatus) {
            // The privacy flag is stored as a string, while the screen-off flag below is stored
            // with putInt.
            Settings.Secure.putString(context.getContentResolver(), "com.vivo.wifidisplay.privacy.enable",
                    "1");
        } else {
            Settings.Secure.putString(context.getContentResolver(), "com.vivo.wifidisplay.privacy.enable",
                    "0");
        }
        if (isScreenOffEnable) {
            Settings.Secure.putInt(context.getContentResolver(), "vscreen_always_on", 1);
        } else {
            Settings.Secure.putInt(context.getContentResolver(), "vscreen_always_on", 0);
        }
    }
}
