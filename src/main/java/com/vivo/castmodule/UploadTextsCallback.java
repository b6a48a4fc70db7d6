/*
 * Listener for a text drop's upload. onStart and onStop both clear ProgressManager's status set
 * when the drop began, so another drop is accepted afterwards.
 */
package com.vivo.castmodule;

import com.vivo.castsdk.sdk.common.ProgressManager;
import com.vivo.easy.logger.EasyLog;

class UploadTextsCallback implements TransferListener {
    final CastSinkManager owner;

    UploadTextsCallback(CastSinkManager owner) {
        this.owner = owner;
    }

    @Override
    public void onStart() {
        EasyLog.debug("CastSinkManager", "uploadTexts onSuccess: ");
        ProgressManager.getInstance().setStatus(false);
    }

    @Override
    public void onStop() {
        EasyLog.debug("CastSinkManager", "uploadTexts onFailure: ");
        ProgressManager.getInstance().setStatus(false);
    }
}
