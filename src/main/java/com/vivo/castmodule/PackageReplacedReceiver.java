/*
 * Listens for package-replaced broadcasts. When one of the two listed packages is reinstalled, it
 * rebinds the external drag services on a background thread rather than in the broadcast callback.
 */
package com.vivo.castmodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.vivo.castsdk.common.utils.ExtDragServiceManager;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.easy.logger.EasyLog;

public class PackageReplacedReceiver extends BroadcastReceiver {
    private static final String TAG = "g";

    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_REPLACED");
        // The package scheme is needed for the filter to match these broadcasts, whose data is a
        // package URI.
        filter.addDataScheme("package");
        return filter;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        try {
            // The scheme-specific part of the package URI is the bare package name; a missing data
            // URI throws here and is caught and logged below.
            final String replaced = intent.getData().getSchemeSpecificPart();
            if ("com.android.filemanager".equals(replaced) || "com.vivo.gallery".equals(replaced)) {
                ThreadPoolUtils.postOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        ExtDragServiceManager.getInstance().bindDragServices(context);
                    }
                });
            }
        } catch (Exception e) {
            EasyLog.debug(TAG, "onReceive: e " + e);
        }
    }
}
