package com.vivo.upgradelibrary.common.upgrademode.download;

import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

/**
 * Stand-in for the vendor upgrade SDK's download task (not served): runs its downloader for the update info
 * and reports to the callback.
 */
public class DownloadTask implements Runnable {
    public interface Callback {
        void onDownloadSuccess(String path);

        void onDownloadCancel();

        void onDownloadFailed(DownloadState state);
    }

    final Class<? extends HttpDownloader> downloaderClass;
    final AppUpdateInfo updateInfo;
    final Callback callback;
    final boolean userTriggered;
    final ResumeChecker resumeChecker;
    final DownloadProgressListener progressListener;

    private DownloadTask(Builder builder) {
        downloaderClass = builder.downloaderClass;
        updateInfo = builder.updateInfo;
        callback = builder.callback;
        userTriggered = builder.userTriggered;
        resumeChecker = builder.resumeChecker;
        progressListener = builder.progressListener;
    }

    @Override
    public void run() {
        HttpDownloader downloader;
        try {
            downloader = downloaderClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            callback.onDownloadFailed(new DownloadState("no downloader: " + e, false));
            return;
        }
        downloader.download(this);
    }

    public static class Builder {
        private final Class<? extends HttpDownloader> downloaderClass;
        private AppUpdateInfo updateInfo;
        private Callback callback;
        private boolean userTriggered;
        private ResumeChecker resumeChecker;
        private DownloadProgressListener progressListener;

        public Builder(Class<? extends HttpDownloader> downloaderClass) {
            this.downloaderClass = downloaderClass;
        }

        public Builder setUpdateInfo(AppUpdateInfo updateInfo) {
            this.updateInfo = updateInfo;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setUserTriggered(boolean userTriggered) {
            this.userTriggered = userTriggered;
            return this;
        }

        public Builder setResumeChecker(ResumeChecker resumeChecker) {
            this.resumeChecker = resumeChecker;
            return this;
        }

        public Builder setProgressListener(DownloadProgressListener progressListener) {
            this.progressListener = progressListener;
            return this;
        }

        public DownloadTask build() {
            return new DownloadTask(this);
        }
    }
}
