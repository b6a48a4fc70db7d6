/*
 * Turns a broadcast's "screen_wake" extra into a ScreenWakelockEvent on the app event bus,
 * whatever the intent action; a missing extra counts as false.
 */
package com.vivo.castmodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.castsdk.sdk.common.eventbus.ScreenWakelockEvent;
import com.vivo.easy.logger.EasyLog;

import eventbus.EventBusHolder;

public class WakeLockReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            EasyLog.debug("WakeLockReceiver", "onReceive  intent.getAction(): " + intent.getAction());
            boolean screenWake = intent.getBooleanExtra("screen_wake", false);
            EasyLog.debug("WakeLockReceiver", "screen_wake: " + screenWake);
            EventBusHolder.getInstance().post(new ScreenWakelockEvent(screenWake));
        } catch (Exception e) {
            EasyLog.debug("WakeLockReceiver", "onReceive: e " + e);
        }
    }
}
