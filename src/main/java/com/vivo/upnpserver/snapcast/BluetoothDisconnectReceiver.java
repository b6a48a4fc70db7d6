package com.vivo.upnpserver.snapcast;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.upnpserver.utils.Logger2;

/**
 * Stops a silent cast when the Bluetooth link to its snap screen drops: UpnpApplication registers
 * it for ACL disconnects, and a disconnect of the device whose address is the cast's BLE MAC hands
 * on to SnapCastManager.onBleStatesOff().
 */
public class BluetoothDisconnectReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
            return;
        }
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        String bleMac = SnapCastManager.INSTANCE.getBleMac();
        if (device != null && !bleMac.isEmpty() && bleMac.equalsIgnoreCase(device.getAddress())) {
            Logger2.i("BluetoothDisconnectReceiver", "snap screen link lost");
            SnapCastManager.INSTANCE.onBleStatesOff();
        }
    }
}
