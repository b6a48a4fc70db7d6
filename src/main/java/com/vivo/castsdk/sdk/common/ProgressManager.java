/*
 * Process-wide singleton holding one cancel handler, one progress callback and an
 * upload-or-download busy flag for transfer code to register and read. Each add call replaces the
 * previous callback instead of keeping a list, and the getters return null until something is set.
 */
package com.vivo.castsdk.sdk.common;

import com.vivo.castsdk.source.httpServer.controller.upload.ChunkHandler;

public class ProgressManager {
    private ChunkHandler.CancelHandler mCancelcallBack;
    private ProgressCallBack mProgresscallBack;

    /**
     * Volatile, so a status set on one thread is visible to readers on other threads.
     */
    private volatile boolean mIsUploadOrDownload;

    private static final class SingletonHolder {
        private static final ProgressManager progressManager = new ProgressManager();
    }

    public static ProgressManager getInstance() {
        return SingletonHolder.progressManager;
    }

    private ProgressManager() {
    }

    public void addCancelCallback(ChunkHandler.CancelHandler cancelcallBack) {
       this.mCancelcallBack = cancelcallBack;
    }

    public void addProgressCallback(ProgressCallBack progressCallBack) {
        this.mProgresscallBack = progressCallBack;
    }

    public ChunkHandler.CancelHandler getCancelCallback() {
        return mCancelcallBack;
    }

    public ProgressCallBack getProgressCallback() {
        return mProgresscallBack;
    }

    public boolean getStatus() {
        return mIsUploadOrDownload;
    }

    public void setStatus(boolean status) {
        this.mIsUploadOrDownload = status;
    }
}
