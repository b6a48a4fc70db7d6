package com.vivo.upnpserver.snapcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.upnpserver.utils.Logger2;

/**
 * Receives the snap-cast control broadcast that UpnpApplication registers: action 0 starts a silent
 * cast to the device named in the extras, any other action is a command for the running cast.
 */
public class SnapWfdReceiver extends BroadcastReceiver {
    private static final String TAG = "SnapWfdReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !SnapCast.ACTION_CONTROL.equals(intent.getAction())) {
            return;
        }
        int action = intent.getIntExtra(SnapCast.EXTRA_ACTION, 0);
        Logger2.i(TAG, "onReceive action " + action);
        if (action == 0) {
            SnapCastManager.INSTANCE.startSnapCast(new SilentCastParams(
                    intent.getStringExtra(SnapCast.EXTRA_DEVICE_NAME),
                    intent.getStringExtra(SnapCast.EXTRA_BLE_MAC),
                    intent.getStringExtra(SnapCast.EXTRA_WFD_MAC),
                    intent.getStringExtra(SnapCast.EXTRA_CONFLICT),
                    intent.getBooleanExtra(SnapCast.EXTRA_CAST_AFTER_DISCONNECT, false)));
        } else {
            SnapCastManager.INSTANCE.dispatchAction(action);
        }
    }
}
