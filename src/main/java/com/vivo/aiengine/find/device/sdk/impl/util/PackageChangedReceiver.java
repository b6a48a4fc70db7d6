/*
 * Broadcast receiver for package changes: it reads the package name from the intent's data URI
 * and, for two specific packages only, asks PackageMonitor to reset its handler.
 */
package com.vivo.aiengine.find.device.sdk.impl.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import vivo.util.VLog;

public class PackageChangedReceiver extends BroadcastReceiver {

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        // Bails out, logging both values, when the intent is missing or no handler is available.
        if (intent == null || PackageMonitor.getHandler(null) == null) {
            VLog.i("PackageMonitor", "intent = " + intent + ", mHandler = " + PackageMonitor.getHandler(null));
            return;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        // For a package URI the scheme-specific part is the bare package name.
        String pkg = uri.getSchemeSpecificPart();
        VLog.i("PackageMonitor", "pkg = " + pkg + ", action = " + intent.getAction());
        // TextUtils.equals also accepts a null name, which simply matches neither package.
        if (TextUtils.equals(pkg, "com.vivo.aiengine") || TextUtils.equals(pkg, "com.vivo.obvezo")) {
            PackageMonitor.resetHandler(null);
        }
    }
}
