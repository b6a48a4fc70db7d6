package com.vivo.upgradelibrary.common.upgrademode.download;

import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

/**
 * Stand-in for the vendor upgrade SDK's download task (not served): runs its downloader and reports to the
 * callback. The downloader fails at once (no update server), so the update info, the trigger, the resume check
 * and the progress listener that the SDK sets are not used.
 */
public class DownloadTask implements Runnable {
    public interface Callback {
        void onDownloadSuccess(String path);

        void onDownloadCancel();

        void onDownloadFailed(DownloadState state);
    }

    final Class<? extends HttpDownloader> downloaderClass;
    final Callback callback;

    private DownloadTask(Builder builder) {
        downloaderClass = builder.downloaderClass;
        callback = builder.callback;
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
        private Callback callback;

        public Builder(Class<? extends HttpDownloader> downloaderClass) {
            this.downloaderClass = downloaderClass;
        }

        public Builder setUpdateInfo(AppUpdateInfo updateInfo) {
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setUserTriggered(boolean userTriggered) {
            return this;
        }

        public Builder setResumeChecker(ResumeChecker resumeChecker) {
            return this;
        }

        public Builder setProgressListener(DownloadProgressListener progressListener) {
            return this;
        }

        public DownloadTask build() {
            return new DownloadTask(this);
        }
    }
}
