/*
 * Network helpers: a connectivity check, startup of the tracking SDK, and a prompt to turn Wi-Fi
 * on. init, registerNetworkListener and resetNetworkState all run the same initTracker.
 * initTracker does nothing outside the app's own package; otherwise it starts SdkInitHelper, sets
 * the app ID from a string resource, gives the tracker an identifier source, and enables tracking
 * unless the application has it disabled. connectWifi and showWlanDialog both rely on
 * CommonUtils.enableWifi.
 */
package com.vivo.upnpserver.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vivo.identifier.IdentifierManager;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcodeimpl.identifier.IIdentifier;

import callback.DialogCallback;
import callback.PermissionCallback;
import sdk.SdkInitHelper;

public class NetworkUtils2 {

    /**
     * True only when a ConnectivityManager exists and its active network is connected; with no
     * active network the result is false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }

    public static void initTracker(final Context context) {

        // Runs only when the context's package name equals ActivityStackUtils.getAppPackage();
        // otherwise nothing is initialised and onTrackerInit is never called.
        if (!context.getPackageName().equals(ActivityStackUtils.getAppPackage())) {
            return;
        }

        SdkInitHelper.init(UpnpApplication.getInstance());

        //注入AppID
        TrackerConfig.setIdentifier(context.getResources().getString(2131755577), 3);
        // Of the identifiers the tracker asks for, only OAID and VAID are supplied, both read
        // through IdentifierManager with the given context; every other getter returns null.
        TrackerConfig.init(UpnpApplication.getInstance(), false, new IIdentifier() {
            @Override
            public String getOaid() {
                return IdentifierManager.getOAID(context);
            }

            @Override
            public String getAaid() {
                return null;
            }

            @Override
            public String getVaid() {
                return IdentifierManager.getVAID(context);
            }

            @Override
            public String getAsid() {
                return null;
            }

            @Override
            public String getDid() {
                return null;
            }

            @Override
            public String getGaid() {
                return null;
            }

            @Override
            public String getEmmcid() {
                return null;
            }

            @Override
            public String getSN() {
                return null;
            }

            @Override
            public String getGuid() {
                return null;
            }
        });
        // Tracking is switched on unless the application reports it disabled; in that case this
        // method leaves the tracker's enable state unchanged.
        if (!UpnpApplication.getInstance().isTrackerDisabled()) {
            TrackerConfig.setTrackerEnable(true);
        }

        // Called last, after any enabling, so the application learns that tracker setup has
        // finished.
        UpnpApplication.getInstance().onTrackerInit();
    }

    /**
     * Gives the same answer as isNetworkConnected.
     */
    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    /** Run once the user agreed to network access: starts the SDKs that waited for it. */
    public static void init(Context context) {
        initTracker(context);
    }

    /**
     * Like init and resetNetworkState, this only calls initTracker, with the same package check.
     */
    public static void registerNetworkListener(Context context) {
        initTracker(context);
    }

    public static void resetNetworkState(Context context) {
        initTracker(context);
    }

    /** Run once the user agreed to network access before a Wi-Fi connect: turns Wi-Fi on. */
    public static void connectWifi(Context context) {
        CommonUtils.enableWifi(context);
    }

    /**
     * Asks to turn Wi-Fi on, as a system-alert dialog (callers without a screen). "Turn on" switches
     * Wi-Fi on and answers onGranted, or opens the Wi-Fi settings when it can't be switched on here;
     * cancel answers onDenied. The callback may be null.
     */
    public static void showWlanDialog(final PermissionCallback callback) {
        final Context context = UpnpApplication.getInstance();
        DialogUtils.showWifiErrorDialog(true, context, context.getString(R.string.wlan_off_title),
                context.getString(R.string.cancel), context.getString(R.string.network_title_wifi),
                context.getString(R.string.open), new DialogCallback() {
                    @Override
                    public void onPositiveClick() {
                        // When enableWifi returns false, onGranted is not called and the system
                        // Wi-Fi settings open instead; FLAG_ACTIVITY_NEW_TASK is needed because
                        // the context is the application, not an activity.
                        if (CommonUtils.enableWifi(context)) {
                            if (callback != null) {
                                callback.onGranted();
                            }
                        } else {
                            Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onDenied();
                        }
                    }
                });
    }
}
