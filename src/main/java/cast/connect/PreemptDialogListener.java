/*
 * Confirm handler for the channel-conflict dialog. It asks the source manager to preempt the
 * channel for the recorded mutex type and passes along everything needed to resume the connect
 * once the result arrives. Cancelling takes no further action.
 */
package cast.connect;

import android.content.DialogInterface;

import com.vivo.castmodule.common.p2p.DeviceScanInfo;
import com.vivo.castmodule.interfaces.CastSdkProxy;
import com.vivo.castmodule.interfaces.impl.CastSourceManagerImpl;

import callback.DialogCallback;

class PreemptDialogListener implements DialogCallback {
    final VivoCastCallbacks callbacks;
    /**
     * Value returned by checkConnectionMutex when the dialog was built.
     */
    final int mutexState;
    final DeviceScanInfo info;
    final int connectState;
    final CastSdkProxy proxy;

    PreemptDialogListener(VivoCastCallbacks callbacks, int mutexState, DeviceScanInfo info, int connectState,
            CastSdkProxy proxy) {
        this.callbacks = callbacks;
        this.mutexState = mutexState;
        this.info = info;
        this.connectState = connectState;
        this.proxy = proxy;
    }

    @Override
    public void onConfirm() {
        CastSourceManagerImpl.getInstance().preemptChannelMutexResource(mutexState, new PreemptResultHandler(this));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
