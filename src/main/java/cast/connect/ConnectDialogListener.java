/*
 * Confirm handler for the dialog shown when another device is already connected: it may drop that
 * device, then connects the tapped one.
 */
package cast.connect;

import android.content.DialogInterface;

import com.vivo.upnpserver.application.UpnpApplication;

import app.cast.AudioPushBiz;
import app.cast.ImagePushBiz;

import callback.DialogCallback;

class ConnectDialogListener implements DialogCallback {
    final AuthorizedConnectTask task;

    ConnectDialogListener(AuthorizedConnectTask task) {
        this.task = task;
    }

    @Override
    public void onConfirm() {
        // The current device stays connected while audio or image push is active; the new connect
        // is started either way.
        if (!AudioPushBiz.getInstance(UpnpApplication.getInstance()).isPushActive()
                && !ImagePushBiz.getInstance(UpnpApplication.getInstance()).isPushing()) {
            task.listener.currentDevice.disconnect();
        }
        VivoCastCallbacks.connectNfcDeviceFromDialog(task.listener.callbacks, task.listener.info);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
