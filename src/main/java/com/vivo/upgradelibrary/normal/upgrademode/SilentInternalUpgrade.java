/*
 * Runs a silent upgrade that reports level 9. startUpgrade hands the work to a
 * SilentUpgradeRunnable on a new thread, and download submits an HttpDownloader-based DownloadTask
 * to DownloadManager, with this object as both the callback and the progress listener. Once the
 * file is freshly downloaded or already on disk, the silent install timings listed in
 * updateInfo.sic.insTime are scheduled. The inner SilentResumeChecker decides whether an
 * interrupted download may resume, and it can demote the update to level 1 and restart it. The
 * progressUpdated flag, set by onProgressUpdate, is shared between the download callbacks and that
 * checker.
 */
package com.vivo.upgradelibrary.normal.upgrademode;

import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.UpgradeLog;
import com.vivo.upgradelibrary.common.modulebridge.ModuleBridge;
import com.vivo.upgradelibrary.common.request.UpdateInfoRequester;
import com.vivo.upgradelibrary.common.upgrademode.BaseUpgrade;
import com.vivo.upgradelibrary.common.upgrademode.download.DownloadManager;
import com.vivo.upgradelibrary.common.upgrademode.download.DownloadProgressListener;
import com.vivo.upgradelibrary.common.upgrademode.download.DownloadState;
import com.vivo.upgradelibrary.common.upgrademode.download.DownloadTask;
import com.vivo.upgradelibrary.common.upgrademode.download.HttpDownloader;
import com.vivo.upgradelibrary.common.upgrademode.download.ResumeChecker;
import com.vivo.upgradelibrary.common.upgrademode.install.silenttiming.CommonlyUsedTimeSilentTime;
import com.vivo.upgradelibrary.common.upgrademode.install.silenttiming.GlobalSilentTime;
import com.vivo.upgradelibrary.common.upgrademode.install.silenttiming.NetChangeAndChargingSilentTime;
import com.vivo.upgradelibrary.common.upgrademode.install.silenttiming.NetChangeSilentTime;
import com.vivo.upgradelibrary.common.upgrademode.install.silenttiming.OverTimeChecker;
import com.vivo.upgradelibrary.common.utils.NetworkUtils;
import com.vivo.upgradelibrary.common.utils.PowerUtils;
import com.vivo.upgradelibrary.common.utils.UpgradeUtils;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

/**
 * @Desc silent internal upgrade
 */
public class SilentInternalUpgrade extends BaseUpgrade {
    /**
     * Read only by OverTimeChecker.isOverTime in handleTimeoutOrSavePower. It is a separate field
     * from the inherited updateInfo that every other method uses.
     */
    AppUpdateInfo upgradeInfo;

    /**
     * Set to true on the first progress callback and never reset here. Once it is true, power-save
     * mode no longer sends the upgrade back to the normal level.
     */
    private boolean progressUpdated;

    final class SilentResumeChecker implements ResumeChecker {
        @Override
        public final int canResumeDownload(boolean z) {
            // Checked first because it may already have restarted the upgrade at the normal level,
            // so returning 5 tells the download to break off.
            if (handleTimeoutOrSavePower()) {
                UpgradeLog.info("SilentInternalUpgrade", "canResumeDownload downUpgradeLevel ResumeState.BREAK");
                return 5;
            }
            boolean isNetworkAvailable = NetworkUtils.isWifiConnected(context);
            if (!isNetworkAvailable) {
                UpgradeLog.debug("SilentInternalUpgrade", "canResumeDownload is NOT_WIFI");
                return 1;
            }
            // Battery level matters only when there is no sic config or sic.condition is true.
            // With condition set to false, a low battery is ignored.
            if ((updateInfo == null || updateInfo.sic == null || updateInfo.sic.condition)
                    && !UpgradeUtils.isPowerEnough(context)) {
                UpgradeLog.debug("SilentInternalUpgrade", "canResumeDownload is POWER_FAIL");
                return 2;
            }
            // Returns 3 only after progress has been made. Before any progress, the same
            // power-save state already returned 5 through handleTimeoutOrSavePower.
            if (isPowerSaveBlocked()) {
                UpgradeLog.debug("SilentInternalUpgrade", "canResumeDownload is SAVE_POWER_FAIL");
                return 3;
            }
            // A true z skips the server check and resumes straight away.
            if (z) {
                UpgradeLog.info("SilentInternalUpgrade", "canResumeDownload CAN_RESUME");
                return 0;
            }
            UpgradeLog.debug("SilentInternalUpgrade", "canResumeDownload start check new update info");
            UpdateInfoRequester<AppUpdateInfo> requester = ModuleBridge.getInstance().getUpdateInfoRequester();
            if (requester != null) {
                AppUpdateInfo newInfo = requester.request(ModuleBridge.getInstance().getRequestParams());
                if (newInfo != null) {
                    String newInfoKey = UpgradeUtils.getUpdateInfoKey(newInfo, context);
                    String originInfoKey = UpgradeUtils.getUpdateInfoKey(updateInfo, context);
                    boolean notEmpty = !TextUtils.isEmpty(newInfoKey);
                    // An empty new key is treated as unchanged. A different non-empty key means
                    // the server now offers another update, so 4 breaks off the download.
                    if (notEmpty && !newInfoKey.equals(originInfoKey)) {
                        UpgradeLog.debug("SilentInternalUpgrade", "check request info : BREAK origin info is " + originInfoKey + "，new info is " + newInfoKey);
                        return 4;
                    }
                    UpgradeLog.debug("SilentInternalUpgrade", "check request info : RESUME");
                    return 0;
                }
                UpgradeLog.debug("SilentInternalUpgrade", "check request info : CAN_RESUME . check request fail");
            }
            return 0;
        }

        @Override
        public final boolean canResumeAgain(int i) {
            int regainCount;
            if ((updateInfo == null || updateInfo.sic == null)) {
                regainCount = 0;
            } else {
                regainCount = updateInfo.sic.regainCount;
            }
            boolean countOver = i >= regainCount;
            UpgradeLog.debug("SilentInternalUpgrade", "isDownCountOver is " + countOver + "，currentResumeCount is " + i + " , serverCount is " + regainCount);
            return !countOver;
        }

        /**
         * 处理断点续传时候Timeout
         */
        final boolean handleTimeoutOrSavePower() {
            if (OverTimeChecker.isOverTime(upgradeInfo)) {
                updateInfo.silentDownUpgradeReason = 1;
                UpgradeLog.info("SilentInternalUpgrade", "over time.");
                UpgradeUtils.recordDownUpgrade(updateInfo, 3);
                restartWithNormalLevel();
                return true;
            } else {
                // 省电模式下，不下载
                if (isPowerSaveBlocked()) {
                    if (!progressUpdated) {
                        UpgradeLog.info("SilentInternalUpgrade", "save power mode, Downloading not started.");
                        updateInfo.silentDownUpgradeReason = 2;
                        restartWithNormalLevel();
                        UpgradeUtils.recordDownUpgrade(updateInfo, 2);
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Sets level 1 on the shared updateInfo so the BaseUpgrade factory builds a normal-level
         * upgrade, reusing the same callback and click listener. If the factory returns null,
         * nothing restarts.
         */
        private void restartWithNormalLevel() {
            // Drops the charging and network-change install listener before the mode changes.
            NetChangeAndChargingSilentTime.unRegister(context);
            UpgradeLog.info("SilentInternalUpgrade", "downUpgradeLevel to LEVEL_NORMAL_UPGRADE and unRegisterInstall");
            updateInfo.level = 1;
            BaseUpgrade baseUpgradeInstance = BaseUpgrade.getBaseUpgradeInstance(context, updateInfo, upgradeCallback, getOnUpgradeButtonOnClickListener());
            if (baseUpgradeInstance != null) {
                UpgradeLog.info("SilentInternalUpgrade", "restart download with LEVEL_NORMAL_UPGRADE");
                baseUpgradeInstance.startUpgrade();
            }
        }

        /**
         * Uses the same sic.condition gate as the battery check in canResumeDownload.
         */
        private boolean isPowerSaveBlocked() {
            return (updateInfo == null || updateInfo.sic == null || updateInfo.sic.condition) && PowerUtils.isSavePowerMode(context);
        }
    }

    /**
     * One checker per instance, handed to every DownloadTask this object submits.
     */
    SilentResumeChecker resumeChecker = new SilentResumeChecker();

    public SilentInternalUpgrade(BaseUpgrade.Builder builder) {
        super(builder);
    }

    @Override
    public void prepareUpgrade(boolean z) {
        UpgradeLog.debug("SilentInternalUpgrade", "prepareUpgrade");
        doPrepareUpgrade("SilentInternalUpgrade", z);
        return;
    }

    @Override
    public void prepareDownload(float f) {
    }

    @Override
    public void startUpgrade() {
        // With no update info, no worker thread is started.
        if (updateInfo == null) {
            return;
        }
        new Thread(
            new SilentUpgradeRunnable(this)
        ).start();
    }

    @Override
    public void download(boolean z) {
        // z marks the download as user-triggered. Progress and the result come back to this
        // object's callbacks.
        DownloadTask downloadAsyncRunnable = new DownloadTask.Builder(HttpDownloader.class)
                          .setUpdateInfo(updateInfo)
                          .setCallback((DownloadTask.Callback) this)
                          .setUserTriggered(z)
                          .setResumeChecker(resumeChecker)
                          .setProgressListener((DownloadProgressListener) this)
                          .build();
        DownloadManager.getInstance().submit(downloadAsyncRunnable);
    }

    @Override
    public void installWhenFileExist(String str) {
        super.installWhenFileExist(str);
        // Gives a file that is already on disk the same install timings as a fresh download.
        applySilentTimings();
    }

    /**
     * Called when the download succeeded.
     *
     * @param path
     */
    @Override
    public void onDownloadSuccess(String path) {
        UpgradeLog.debug("SilentInternalUpgrade", "onDownloadSuccess ， path is " + path);
        // Nothing is installed here directly. The scheduled timings perform the install later.
        applySilentTimings();
    }

    /**
     * Called when the download is cancelled.
     */
    @Override
    public void onDownloadCancel() {
        // A cancelled download clears every silent timing that is registered.
        BaseUpgrade.unRegisterAllSilentTiming();
    }

    /**
     * Called when the download failed.
     */
    @Override
    public void onDownloadFailed(DownloadState state) {
        // A null state leaves the timings and the over-time counter untouched.
        if (state == null) {
            UpgradeLog.debug("SilentInternalUpgrade", "state null ,return");
            return;
        }
        resetSilentTiming(state.shouldRetry());
    }

    @Override
    protected final void resetSilentTiming(boolean retry) {
        // Reset the over-time counter.
        OverTimeChecker.count = 0;
        // The over-time counter is zeroed before the base reset runs.
        super.resetSilentTiming(retry);
    }

    @Override
    public void onProgressUpdate(float f, boolean z) {
        // The progress values are ignored; only the fact that progress happened is kept.
        progressUpdated = true;
        return;
    }

    @Override
    public void dealDownloadFileExist(String path) {
        super.dealDownloadFileExist(path);
        UpgradeLog.debug("SilentInternalUpgrade", "dealDownloadFileExist " + path);
        // An ignored version stops before install, even though the base handling has already run.
        if (UpgradeUtils.IgnoreVersionChecker.isIgnoredVersion(updateInfo)) {
            UpgradeLog.debug("SilentInternalUpgrade", "file exist but upgrade is stop because Ignore Version");
            return;
        }
        installWhenFileExist(path);
    }

    @Override
    public int getUpgradeLevel() {
        // The level this mode reports; restartWithNormalLevel switches the update to level 1
        // instead.
        return 9;
    }

    @Override
    public void installAfterDownload(String str) {
        super.installAfterDownload(str);
        return;
    }

    /*
     * 通过静默安装类型，静默安装类型是否成立
     */
    private void applySilentTimings() {
        // Nothing is scheduled when the install time list is missing or empty.
        if (updateInfo == null || updateInfo.sic == null || updateInfo.sic.insTime == null || updateInfo.sic.insTime.size() == 0) {
            return;
        }

        // Each non-null entry is scheduled on its own, so several timings can be active at once.
        for (AppUpdateInfo.SilentInstallConfig.InstallTime time : updateInfo.sic.insTime) {
            if (time != null) {
                scheduleSilentTiming(time.insTiming, time.insExtra);
            }
        }
    }

    private void scheduleSilentTiming(int insTiming, int insExtra) {
        // Chooses a trigger by its code. Code 1 starts a global timer, with insExtra in seconds
        // converted to milliseconds (30 becomes 30000). Code 2 waits for a network change, and
        // code 3 is scheduled through ModuleBridge. Code 4 needs charging plus a network change.
        // Any other code is ignored.
        switch (insTiming) {
            case 1:
                new GlobalSilentTime(updateInfo, insExtra * 1000).start(context);
                return;
            case 2:
                NetChangeSilentTime vivoNetChangeSilentTiming = new NetChangeSilentTime(updateInfo);
                vivoNetChangeSilentTiming.start(this.context);
                return;
            case 3:
                CommonlyUsedTimeSilentTime commonlyUseTimeTimer = new CommonlyUsedTimeSilentTime(updateInfo);
                ModuleBridge.getInstance().scheduleTiming(commonlyUseTimeTimer);
                return;
            case 4: // 充电且网络环境改变
                NetChangeAndChargingSilentTime netChangeAndChargingSilentTiming = new NetChangeAndChargingSilentTime(updateInfo);
                // Registered before the immediate check, so a later change can still trigger the
                // install if the conditions do not hold yet.
                NetChangeAndChargingSilentTime.register(this.context);
                if (netChangeAndChargingSilentTiming.canInstall(this.context)) {
                    UpgradeLog.debug("SilentInternalUpgrade", "NetChangeAndChargingSilentTime installing ");
                    NetChangeAndChargingSilentTime.install(this.context);
                }
                return;
            default:
        }
    }
}
