package com.vivo.upnpserver.utils;

import android.app.Activity;

import com.vivo.upnpserver.application.UpnpApplication;

/**
 * What a screen does once the user accepts the disclaimer: the app starts what waited for the
 * consent, and a screen that loaded without it opens again.
 */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    public static void initAppAfterAccept(Activity activity) {
        UpnpApplication.getInstance().onPrivacyAgreed();
    }

    public static void restart(Activity activity) {
        initAppAfterAccept(activity);
        activity.recreate();
    }
}
