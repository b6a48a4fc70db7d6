/*
 * Handles the WLAN/Bluetooth prompt raised when Wi-Fi is off: confirming turns Wi-Fi on if needed
 * and schedules the connect, and cancelling just closes the dialog.
 */
package cast.connect;

import android.content.Context;
import android.content.DialogInterface;

import com.vivo.castmodule.common.p2p.DeviceScanInfo;
import com.vivo.upnpserver.utils.UpnpUtils;

import callback.DialogCallback;

class NfcConfirmListener implements DialogCallback {
    final VivoCastCallbacks callbacks;
    final Context context;
    final DeviceScanInfo info;

    NfcConfirmListener(VivoCastCallbacks callbacks, Context context, DeviceScanInfo info) {
        this.callbacks = callbacks;
        this.context = context;
        this.info = info;
    }

    @Override
    public void onConfirm() {
        if (!UpnpUtils.isWifiOpen(context)) {
            UpnpUtils.enableWifi(context);
        }
        // The connect is posted 500 ms later on the main handler rather than run right after
        // enableWifi.
        callbacks.getMainHandler().postDelayed(new DelayedNfcConnectTask(this), 500);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
