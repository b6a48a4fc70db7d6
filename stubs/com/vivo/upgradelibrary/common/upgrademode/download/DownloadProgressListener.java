package com.vivo.upgradelibrary.common.upgrademode.download;

/** Stand-in for the vendor upgrade SDK's download progress listener (not served). */
public interface DownloadProgressListener {
    void onProgressUpdate(float progress, boolean userTriggered);
}
