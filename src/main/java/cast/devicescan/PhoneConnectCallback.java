/*
 * Handles the confirmation dialog for connecting to a phone while a connection mutex applies.
 * Confirm asks the cast source manager to preempt the mutex, using the state read when the dialog
 * was built, and a PhoneMutexListener receives the result. Cancel clears the selecting device and
 * currentDeviceId and reports event 4 for deviceId.
 */
package cast.devicescan;

import android.content.DialogInterface;

import com.vivo.castmodule.interfaces.impl.CastSourceManagerImpl;

import obdeto.ObdeToManager;

import app.upnp.UpnpDeviceManager;

import callback.DialogCallback;

class PhoneConnectCallback implements DialogCallback {
    final ScanDeviceManager scanDeviceManager;
    final int mutexState;
    final String deviceId;
    PhoneConnectCallback(ScanDeviceManager scanDeviceManager, int mutexState, String deviceId) {
        this.scanDeviceManager = scanDeviceManager;
        this.mutexState = mutexState;
        this.deviceId = deviceId;
    }

    @Override
    public void onConfirm() {
        CastSourceManagerImpl.getInstance().preemptChannelMutexResource(mutexState, new PhoneMutexListener(this));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        UpnpDeviceManager.getInstance().setSelectingDevice(null);
        scanDeviceManager.currentDeviceId = null;

        ObdeToManager.getInstance().dispatchObserverEvent(deviceId, 4, null);
    }
}
