/*
 * Listener for a file drop's upload. onStart, onStop and onEnd each clear ProgressManager's status
 * set in CastSinkManager.onDrag, so the next drop is accepted. Per-entry progress is passed
 * straight to the progress callback.
 */
package com.vivo.castmodule;

import com.vivo.castsdk.sdk.common.ProgressManager;
import com.vivo.easy.logger.EasyLog;

class UploadFilesCallback implements TransferListener {
    final CastSinkManager owner;

    UploadFilesCallback(CastSinkManager owner) {
        this.owner = owner;
    }

    @Override
    public void onStart() {
        ProgressManager.getInstance().setStatus(false);
        EasyLog.debug("CastSinkManager", "uploadFiles onSuccess: ");
    }

    @Override
    public void onStop() {
        ProgressManager.getInstance().setStatus(false);
        EasyLog.debug("CastSinkManager", "uploadFiles onFailed: ");
    }

    @Override
    public void onEnd() {
        ProgressManager.getInstance().setStatus(false);
        EasyLog.debug("CastSinkManager", "uploadFiles onEnd: ");
    }

    @Override
    public void onEntryFinish(int index, int entryCount) {
        ProgressManager.getInstance().getProgressCallback().onEntryFinish(index, entryCount);
    }
}
