package com.vivo.upnpserver.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.Logger2;

import callback.AdapterStateCallback;

/**
 * Registered by UpnpApplication for BluetoothAdapter.ACTION_STATE_CHANGED: tells the screen that
 * waits for Bluetooth (the application's session holder) when the adapter is on or off.
 */
public class BluetoothReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        Logger2.info("BluetoothReceiver", "state:" + state);
        AdapterStateCallback holder = UpnpApplication.getInstance().getSessionHolder();
        if (holder == null) {
            return;
        }
        if (state == BluetoothAdapter.STATE_ON) {
            holder.onAdapterOn();
        } else if (state == BluetoothAdapter.STATE_OFF) {
            holder.onAdapterOff();
        }
    }
}
