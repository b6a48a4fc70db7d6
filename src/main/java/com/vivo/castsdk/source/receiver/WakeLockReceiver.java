/*
 * Turns a received broadcast into a ScreenWakelockEvent on the default event bus, carrying the
 * intent's boolean screen_wake extra, which is false when the extra is absent.
 */
package com.vivo.castsdk.source.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.castsdk.sdk.common.eventbus.ScreenWakelockEvent;
import com.vivo.easy.logger.EasyLog;

import eventbus.EventBusHolder;

public class WakeLockReceiver extends BroadcastReceiver {
    private static final String TAG = "WakeLockReceiver";
    public static final String WAKE_LOCK_ACTION = "com.vivo.castsdk.action.BROADCAST_VIRTUAL_DISPLAY_WAKELOCK";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception from reading the intent or posting the event is logged and swallowed, so
        // onReceive returns normally.
        try {
            EasyLog.a(TAG, "onReceive " + " intent.getAction(): " + intent.getAction());
            boolean isWakeLock = intent.getBooleanExtra("screen_wake", false);
            EasyLog.a(TAG, "screen_wake: " + isWakeLock);
            EventBusHolder.getDefault().post(new ScreenWakelockEvent(isWakeLock));
        } catch (Exception e) {
            EasyLog.a(TAG, "onReceive: e " + e);
        }
    }
}
