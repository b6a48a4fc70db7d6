/*
 * Reports the outcome of a channel preemption. Failure shows a cooldown toast and stops. Success
 * resumes the NFC connect at the authorization step, past the checks that raised the preempt
 * dialog.
 */
package cast.connect;

import com.vivo.castmodule.interfaces.PreemptChannelMutexResult;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.UpnpUtils;

class PreemptResultHandler implements PreemptChannelMutexResult {
    final PreemptDialogListener listener;

    PreemptResultHandler(PreemptDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(boolean isSuccess) {
        if (!isSuccess) {
            UpnpUtils.showToastWithCooldown(UpnpApplication.getInstance(), R.string.close_channel_fail);
        } else {
            VivoCastCallbacks.connectIfAllowed(listener.callbacks, listener.info, listener.connectState, listener.proxy);
        }
    }
}
