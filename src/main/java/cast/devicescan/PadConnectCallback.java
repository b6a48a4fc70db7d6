/*
 * Handles the buttons of the dialog shown when a scanned device is picked while a different device
 * is current. Confirm disconnects the current device, except while audio or image pushing is
 * active, and then always posts a PadDelayedConnect to the manager's main handler. Cancel
 * dismisses the dialog, clears the selecting device and currentDeviceId, and reports event 2 under
 * deviceId.
 */
package cast.devicescan;

import android.content.DialogInterface;

import com.vivo.upnpserver.application.UpnpApplication;

import obdeto.ObdeToManager;

import app.renderer.MiracastDevice;

import app.upnp.UpnpDeviceManager;

import callback.DialogCallback;

import app.cast.AudioPushBiz;
import app.cast.ImagePushBiz;

import app.device.RemoteDevice2;

class PadConnectCallback implements DialogCallback {
    final UpnpDeviceManager deviceManager;
    final ScanDeviceManager scanDeviceManager;
    final RemoteDevice2 currentDevice;
    final RemoteDevice2 targetDevice;
    final int disconnectReason;
    final String deviceId;
    PadConnectCallback(ScanDeviceManager scanDeviceManager, RemoteDevice2 currentDevice, UpnpDeviceManager deviceManager, RemoteDevice2 targetDevice, int disconnectReason, String deviceId) {
        this.scanDeviceManager = scanDeviceManager;
        this.currentDevice = currentDevice;
        this.deviceManager = deviceManager;
        this.targetDevice = targetDevice;
        this.disconnectReason = disconnectReason;
        this.deviceId = deviceId;
    }

    @Override
    public void onConfirm() {
        if (!AudioPushBiz.getInstance(UpnpApplication.getInstance()).isPushActive()
                && !ImagePushBiz.getInstance(UpnpApplication.getInstance()).isPushing()) {
            currentDevice.disconnect();
        }
        // The delay is 5000 ms when the current device is a MiracastDevice and 800 ms otherwise.
        // The connect is scheduled whether or not the disconnect above ran.
        scanDeviceManager.mainHandler.postDelayed(new PadDelayedConnect(this), currentDevice instanceof MiracastDevice ? 5000L : 800L);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        deviceManager.setSelectingDevice(null);
        scanDeviceManager.currentDeviceId = null;
        ObdeToManager.getInstance().dispatchObserverEvent(deviceId, 2, null);
    }
}
