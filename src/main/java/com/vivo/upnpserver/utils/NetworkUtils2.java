package com.vivo.upnpserver.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vivo.identifier.IdentifierManager;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcodeimpl.identifier.IIdentifier;

import sdk.SdkInitHelper;

public class NetworkUtils2 {

    /**
     * Returns false when there is no ConnectivityManager or no active network.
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

    /**
     * Returns at once unless the package name equals ActivityStackUtils.getAppPackage(). The order
     * is SDK init, identifier, tracker init, optional enable, then onTrackerInit.
     */
    public static void initTracker(final Context context) {

        if (!context.getPackageName().equals(ActivityStackUtils.getAppPackage())) {
            return;
        }

        SdkInitHelper.init(UpnpApplication.getInstance());

        //注入AppID
        TrackerConfig.setIdentifier(context.getResources().getString(2131755577), 3);
        // Only OAID and VAID are supplied; every other identifier returns null.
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
        // The tracker is enabled only when not disabled; it is never turned off here.
        // onTrackerInit runs in both cases.
        if (!UpnpApplication.getInstance().isTrackerDisabled()) {
            TrackerConfig.setTrackerEnable(true);
        }

        UpnpApplication.getInstance().onTrackerInit();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    /** Run once the user agreed to network access: starts the SDKs that waited for it. */
    public static void init(Context context) {
        initTracker(context);
    }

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
}
