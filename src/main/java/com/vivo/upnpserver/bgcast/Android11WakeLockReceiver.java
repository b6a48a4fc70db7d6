/*
 * Passes the broadcast's "screen_wake" boolean extra, which is false when absent, to
 * BackgroundWakeLockManager.dealWakeChangeEvent. Any exception raised while reading the intent or
 * handling the event is caught and only logged, so it never leaves onReceive.
 */
package com.vivo.upnpserver.bgcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.upnpserver.utils.Logger2;

import app.presentation.BackgroundWakeLockManager;

public class Android11WakeLockReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Logger2.d("Android11WakeLockReceiver", "onReceive  intent.getAction(): " + intent.getAction());
            boolean enable = intent.getBooleanExtra("screen_wake", false);
            BackgroundWakeLockManager.getInstance().dealWakeChangeEvent(enable);
        } catch (Exception e) {
            Logger2.d("Android11WakeLockReceiver", "onReceive: e " + e);
        }
    }
}
