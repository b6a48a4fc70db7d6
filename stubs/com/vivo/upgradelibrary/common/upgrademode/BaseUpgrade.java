package com.vivo.upgradelibrary.common.upgrademode;

import android.content.Context;
import android.view.View;

import com.vivo.upgradelibrary.common.log.UpgradeLog;
import com.vivo.upgradelibrary.common.modulebridge.ModuleBridge;
import com.vivo.upgradelibrary.common.upgrademode.download.DownloadProgressListener;
import com.vivo.upgradelibrary.common.upgrademode.download.DownloadTask;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

/**
 * Stand-in for the vendor upgrade SDK's upgrade-mode base (not served): holds the context, the update info, the
 * app's callback and upgrade-button listener, and is its own download callback and progress listener. A mode
 * downloads through the SDK's downloader, which here never gets a package from the vendor's update server; an
 * install needs the system installer, which this app can't use, so nothing is ever installed.
 */
public abstract class BaseUpgrade implements DownloadTask.Callback, DownloadProgressListener {
    /** The app's listener of the upgrade's progress; no member is called. */
    public interface UpgradeCallback {
    }

    protected final Context context;
    protected AppUpdateInfo updateInfo;
    protected final UpgradeCallback upgradeCallback;
    private final View.OnClickListener upgradeButtonListener;

    protected BaseUpgrade(Builder builder) {
        this.context = builder.context;
        this.updateInfo = builder.updateInfo;
        this.upgradeCallback = builder.upgradeCallback;
        this.upgradeButtonListener = builder.upgradeButtonListener;
    }

    /** The mode for the info's level; this build holds none for the levels a silent upgrade goes down to. */
    public static BaseUpgrade getBaseUpgradeInstance(Context context, AppUpdateInfo updateInfo,
            UpgradeCallback upgradeCallback, View.OnClickListener upgradeButtonListener) {
        UpgradeLog.info("BaseUpgrade", "no upgrade mode for level " + (updateInfo == null ? -1 : updateInfo.level));
        return null;
    }

    /** Drops every silent-install timing that is waiting. */
    public static void unRegisterAllSilentTiming() {
        ModuleBridge.getInstance().clearTimings();
    }

    public View.OnClickListener getOnUpgradeButtonOnClickListener() {
        return upgradeButtonListener;
    }

    public abstract void prepareUpgrade(boolean userTriggered);

    public abstract void prepareDownload(float progress);

    public abstract void startUpgrade();

    public abstract void download(boolean userTriggered);

    public abstract int getUpgradeLevel();

    /** No downloaded package is ever kept here, so the mode goes on to download. */
    protected void doPrepareUpgrade(String tag, boolean userTriggered) {
        UpgradeLog.debug(tag, "doPrepareUpgrade, no downloaded package");
        download(userTriggered);
    }

    public void installWhenFileExist(String path) {
        UpgradeLog.info("BaseUpgrade", "no install on this device: " + path);
    }

    public void installAfterDownload(String path) {
        UpgradeLog.info("BaseUpgrade", "no install on this device: " + path);
    }

    public void dealDownloadFileExist(String path) {
        UpgradeLog.debug("BaseUpgrade", "downloaded file exists: " + path);
    }

    /** Drops the waiting silent timings; the SDK sets them again on a retry's success. */
    protected void resetSilentTiming(boolean retry) {
        unRegisterAllSilentTiming();
    }

    public static class Builder {
        private final Context context;
        private final AppUpdateInfo updateInfo;
        private final UpgradeCallback upgradeCallback;
        private final View.OnClickListener upgradeButtonListener;

        public Builder(Context context, AppUpdateInfo updateInfo, UpgradeCallback upgradeCallback,
                View.OnClickListener upgradeButtonListener) {
            this.context = context;
            this.updateInfo = updateInfo;
            this.upgradeCallback = upgradeCallback;
            this.upgradeButtonListener = upgradeButtonListener;
        }
    }
}
