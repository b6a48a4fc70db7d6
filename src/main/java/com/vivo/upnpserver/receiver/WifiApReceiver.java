/*
 * Listens for hotspot state broadcasts and refreshes the device manager's device list on the two
 * states named below. Any other state is only logged.
 */
package com.vivo.upnpserver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.upnpserver.utils.Logger2;

import app.upnp.UpnpDeviceManager;

public class WifiApReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
            // Any exception from reading the extra or refreshing the list is logged at info level
            // and swallowed.
            try {
                // A missing extra yields 0, which matches neither state, so nothing is refreshed.
                int state = intent.getIntExtra("wifi_state", 0);
                Logger2.info("WifiApReceiver", "state:" + state);
                // 13: hotspot enabled, 11: hotspot disabled
                if (13 == state || 11 == state) {
                    UpnpDeviceManager.getInstance().refreshDeviceList();
                }
            } catch (Exception e) {
                Logger2.info("WifiApReceiver", "Exception :" + e.toString());
            }
        }

    }
}
