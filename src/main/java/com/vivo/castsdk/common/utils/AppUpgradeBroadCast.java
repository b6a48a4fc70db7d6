/*
 * Rebinds the drag services whenever one of two listed packages is reinstalled or updated.
 * getFilter builds the filter this receiver must be registered with. onReceive takes the package
 * name from the intent's data URI and, on a match, runs the bind on a background thread.
 */
package com.vivo.castsdk.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.easy.logger.EasyLog;

public class AppUpgradeBroadCast extends BroadcastReceiver {

    private static final String TAG = AppUpgradeBroadCast.class.getSimpleName();


    public static IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, so the filter matches nothing until this
        // scheme is added.
        filter.addDataScheme("package");
        return filter;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            String packageName = intent.getData().getSchemeSpecificPart();
            if (packageName.equals("com.android.filemanager")
                    || packageName.equals("com.vivo.gallery")) {
                ThreadPoolUtils.postOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        ExtDragServiceManager.getInstance().bindDragServices(context);
                    }
                });
            }

        } catch (Exception e) {
            EasyLog.a(TAG, "onReceive: e " + e);
        }

    }

}
