/*
 * Watches Wi-Fi network state broadcasts and keeps the application's pad-connect flag in step with
 * whether Wi-Fi is connected. Network observers are notified only when that flag actually changes.
 */
package com.vivo.upnpserver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.Logger2;

/**
 * 网络状态监听
 *
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.debug("NetworkConnectChangedReceiver", "NetworkConnectChangedReceiver - onReceive()");

        String action = intent.getAction();

        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            Parcelable parcelableExtra = intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (null != parcelableExtra) {
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                State state = networkInfo.getState();
                // Any state other than CONNECTED, including CONNECTING, counts as not connected.
                boolean isConnected = state == State.CONNECTED;


                boolean currWifiConnStatus = UpnpApplication.getInstance().isPadConnectSupported();

                Logger2.debug("NetworkConnectChangedReceiver", "currWifiConnStatus = " + currWifiConnStatus);
                Logger2.debug("NetworkConnectChangedReceiver", "isConnected = " + isConnected);

                // A broadcast that repeats the stored state returns here, so observers hear each
                // transition once. For example, two CONNECTED broadcasts in a row give one
                // notification.
                if (isConnected == currWifiConnStatus) {
                    return;
                }

                // The flag is stored before observers run, so an observer that reads
                // isPadConnectSupported sees the new value.
                UpnpApplication.getInstance().setPadConnectSupported(isConnected);

                UpnpApplication.getInstance().notifyNetObservers(isConnected);
            }
        }
    }
}
