package com.vivo.upnpserver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.upnpserver.utils.Logger2;

import app.device.RemoteDevice2;
import app.upnp.UpnpDeviceManager;

/**
 * Registered by UpnpApplication for Intent.ACTION_USER_SWITCHED: a cast belongs to the user who
 * started it, so the connected device is disconnected when another user takes over.
 */
public class UserSwitchReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_USER_SWITCHED.equals(intent.getAction())) {
            return;
        }
        RemoteDevice2 currentDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
        Logger2.info("UserSwitchReceiver", "user switched, connected: " + (currentDevice != null));
        if (currentDevice != null) {
            currentDevice.disconnect();
        }
    }
}
