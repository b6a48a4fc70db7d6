/*
 * Receives the mutex preemption result requested by PhoneConnectCallback. On failure it shows a
 * toast, clears the selecting device and currentDeviceId, and reports event 4, so the caller sees
 * the same event as a cancel. On success it records deviceId as the selecting id, builds a session
 * through createScanSession and starts it with onDisconnected(2).
 */
package cast.devicescan;

import com.vivo.castmodule.interfaces.PreemptChannelMutexResult;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;

import obdeto.ObdeToManager;

import app.upnp.UpnpDeviceManager;

class PhoneMutexListener implements PreemptChannelMutexResult {
    final PhoneConnectCallback callback;
    PhoneMutexListener(PhoneConnectCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(boolean preempted) {
        if (!preempted) {
            ObdeToManager.getInstance().reportShowToast(UpnpApplication.getInstance().getString(R.string.preempt_failed), callback.deviceId);
            UpnpDeviceManager.getInstance().setSelectingDevice(null);
            callback.scanDeviceManager.currentDeviceId = null;

            ObdeToManager.getInstance().dispatchObserverEvent(callback.deviceId, 4, null);
        } else {
            UpnpDeviceManager.getInstance().setSelectingDeviceId(callback.deviceId);
            callback.scanDeviceManager.createScanSession(callback.deviceId, callback.scanDeviceManager.localDeviceName, "com.vivo.cast.SERVICE", 0)
                    .onDisconnected(2);
        }
    }
}
