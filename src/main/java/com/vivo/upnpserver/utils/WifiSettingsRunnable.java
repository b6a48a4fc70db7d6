/*
 * Runs the delayed second half of the Wi-Fi error dialog's positive button. With a callback it
 * only reports the positive answer. Without one it tries CommonUtils.enableWifi and opens the
 * system Wi-Fi settings screen when that returns false. In every case it dismisses the given
 * dialog last.
 */
package com.vivo.upnpserver.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import callback.DialogCallback;

class WifiSettingsRunnable implements Runnable {
    final Context context;
    final DialogInterface dialogInterface;

    WifiSettingsRunnable(DialogCallback dialogCallback, Context context, DialogInterface dialogInterface) {
        this.callback = dialogCallback;
        this.context = context;
        this.dialogInterface = dialogInterface;
    }

    private DialogCallback callback;

    @Override
    public void run() {
        if (callback != null) {
            callback.onPositiveClick();
        } else if (!CommonUtils.enableWifi(context)) {
            // The context may be the application context, which can start an activity only with
            // NEW_TASK.
            Intent intent = new Intent("android.settings.WIFI_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        dialogInterface.dismiss();
    }
}
