/*
 * Receives the outcome and progress of one upload started by EditSyncUtil.sendFileToPhone. Each
 * outcome callback clears the CastSinkManager stopped flag, which sendFileToPhone sets to block a
 * second upload. onStart completes the progress entry, deletes the local copy and signals onReady.
 * onStop signals onRelease and reports a failure with code 6 for the drop target package.
 */
package com.vivo.castmodule;

import com.vivo.castsdk.sdk.common.ProgressManager;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.castsdk.source.PCShareManager;
import com.vivo.easy.logger.EasyLog;

class EditSyncUploadCallback implements TransferListener {
    final String filePath;
    final LifecycleListener listener;
    long lastProgress;

    EditSyncUploadCallback(String fileAbsPath, LifecycleListener listener) {
        this.filePath = fileAbsPath;
        this.listener = listener;
        this.lastProgress = 0L;
    }

    @Override
    public void onStart() {
        EasyLog.debug("EditSyncUtil", "uploadFiles onSuccess: ");
        CastSinkManager.getInstance().setStopped(false);
        ProgressManager.getInstance().getProgressCallback().finishTransform(this.filePath);
        EditSyncUtil.deleteSyncFile(this.filePath);
        LifecycleListener lifecycleListener = this.listener;
        if (lifecycleListener != null) {
            lifecycleListener.onReady();
        }
    }

    @Override
    public void onStop() {
        EasyLog.debug("EditSyncUtil", "uploadFiles onFailed: ");
        LifecycleListener lifecycleListener = this.listener;
        if (lifecycleListener != null) {
            lifecycleListener.onRelease();
        }
        CastSinkManager.getInstance().setStopped(false);
        ProgressManager.getInstance().getProgressCallback().TransformFailed(PCShareManager.getRegisteredInstance().getDropTargetPackage(), this.filePath, 6);
    }

    @Override
    public void onEnd() {
        EasyLog.debug("EditSyncUtil", "uploadFiles onEnd ");
        CastSinkManager.getInstance().setStopped(false);
        // Also clears the sink's upload-cancelled flag once the transfer ends.
        CastSink.getInstance().setUpFileCancelled(false);
    }

    @Override
    public void onProgress(long progress, long total) {
        EasyLog.info("EditSyncUtil", "uploadFiles increment:", Long.valueOf(progress - this.lastProgress));
        ProgressManager.getInstance().getProgressCallback().updateProgress(progress - this.lastProgress);
        this.lastProgress = progress;
    }
}
