package com.vivo.upgradelibrary.common.upgrademode.download;

/** Stand-in for the vendor upgrade SDK's download result (not served): why it failed and whether to retry. */
public class DownloadState {
    private final String reason;
    private final boolean retry;

    public DownloadState(String reason, boolean retry) {
        this.reason = reason;
        this.retry = retry;
    }

    public boolean shouldRetry() {
        return retry;
    }

    @Override
    public String toString() {
        return reason;
    }
}
