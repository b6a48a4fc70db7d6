package com.vivo.upnpserver.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.vivo.upnpserver.R;

import java.util.HashSet;
import java.util.Set;

/**
 * The privacy notice of a pad cast. The first time a device connects while privacy protection
 * (secure setting com.vivo.wifidisplay.privacy.enable, the settings' privacy_protect switch) is on,
 * a tip says that private content stays hidden on it. The tip waits until the connection has
 * settled, so it does not cover the connect screen's result.
 */
public final class PrivacyDialogUtil {
    private static final String PREFS = "privacy_tip";
    private static final String KEY_DEVICES = "shown_devices";
    private static Context pendingContext;
    private static String pendingDevice;

    private PrivacyDialogUtil() {
    }

    public static synchronized void onDeviceConnected(Context context, String device) {
        if (device == null || !"1".equals(Settings.Secure.getString(context.getContentResolver(),
                "com.vivo.wifidisplay.privacy.enable"))) {
            return;
        }
        Set<String> shown = prefs(context).getStringSet(KEY_DEVICES, new HashSet<>());
        if (!shown.contains(device)) {
            pendingContext = context.getApplicationContext();
            pendingDevice = device;
        }
    }

    public static synchronized void onConnectSettled() {
        if (pendingDevice == null) {
            return;
        }
        Set<String> shown = new HashSet<>(prefs(pendingContext).getStringSet(KEY_DEVICES, new HashSet<>()));
        shown.add(pendingDevice);
        prefs(pendingContext).edit().putStringSet(KEY_DEVICES, shown).apply();
        CommonUtils.showTextToast(pendingContext, pendingContext.getString(R.string.privacy_cast_tip, pendingDevice));
        pendingDevice = null;
        pendingContext = null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
