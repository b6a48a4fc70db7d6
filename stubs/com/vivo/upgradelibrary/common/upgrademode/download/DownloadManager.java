package com.vivo.upgradelibrary.common.upgrademode.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Stand-in for the vendor upgrade SDK's download queue (not served): runs the tasks one after another. */
public final class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void submit(DownloadTask task) {
        executor.execute(task);
    }
}
