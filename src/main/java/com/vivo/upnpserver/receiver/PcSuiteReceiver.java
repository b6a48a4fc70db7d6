/*
 * Disconnects the current device when an external disconnect broadcast arrives, but only if that
 * device is a MiracastDevice. Other device types and other actions are ignored.
 */
package com.vivo.upnpserver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.upnpserver.utils.Logger2;

import app.renderer.MiracastDevice;

import app.upnp.UpnpDeviceManager;

import app.device.RemoteDevice2;

public class PcSuiteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger2.debug("PcSuiteReceiver", "onReceive: action " + action);
        if ("com.vivo.cast.ACTION_DISCONNECT".equals(action)) {
            RemoteDevice2 currentDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
            // instanceof is already false for null, so having no current device simply means
            // nothing happens.
            if (currentDevice != null && currentDevice instanceof MiracastDevice) {
                currentDevice.disconnect();
            }
        }
    }

}
