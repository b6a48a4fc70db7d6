package com.vivo.upgradelibrary.common.upgrademode.download;

/**
 * Stand-in for the vendor upgrade SDK's HTTP downloader (not served). The package comes from the vendor's update
 * server, which can't be had: every download fails at once, not to be retried, and nothing is installed.
 */
public class HttpDownloader {
    public HttpDownloader() {
    }

    void download(DownloadTask task) {
        task.callback.onDownloadFailed(new DownloadState("no update server", false));
    }
}
