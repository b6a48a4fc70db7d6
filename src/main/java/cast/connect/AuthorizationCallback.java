/*
 * Receives the result of an authorization check for a tapped cast device. On success it hands the
 * connect decision to a task on the main handler; a failed check ends the flow with only a log
 * line.
 */
package cast.connect;

import android.content.Context;

import com.vivo.castmodule.common.p2p.DeviceScanInfo;
import com.vivo.castmodule.interfaces.ICastAuthorizationCallback;
import com.vivo.upnpserver.utils.Logger2;

import app.device.RemoteDevice2;

class AuthorizationCallback implements ICastAuthorizationCallback {
    final VivoCastCallbacks callbacks;
    final Context context;
    final DeviceScanInfo info;
    /**
     * Device that was already connected when the check started; null when there was none.
     */
    final RemoteDevice2 currentDevice;

    AuthorizationCallback(VivoCastCallbacks callbacks, Context context, DeviceScanInfo info,
            RemoteDevice2 currentDevice) {
        this.callbacks = callbacks;
        this.context = context;
        this.info = info;
        this.currentDevice = currentDevice;
    }

    @Override
    public void onResult(boolean isSuccess) {
        Logger2.debug("VivoCastCallbacks", "checkAuthorization result:" + isSuccess);
        if (!isSuccess) {
            return;
        }
        callbacks.getMainHandler().post(new AuthorizedConnectTask(this));
    }
}
