package com.vivo.upnpserver.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import java.util.Locale;

import callback.ActionCallback2;

/**
 * The helpers that most of the app calls as UpnpUtils: the same class as {@link CommonUtils} under a
 * second name, with the few members that only these callers use.
 */
public class UpnpUtils extends CommonUtils {
    private static final String TAG = "UpnpUtils";
    private static final String PREFS = "dlna_common_prefs";
    private static final String PRE_SCAN_TIP = "pre_scan_tip_shown";
    private static final int SEARCH_SOURCE_NO_SEARCH = 1;

    private static volatile boolean ignoreWifiStateChange;
    private static volatile String qrScanResult = "";

    public static int getAlphaColor(float alpha, int color) {
        return withAlpha(alpha, color);
    }

    /** The colour resource of the FAQ link. */
    public static int getFaqText() {
        return getHighlightColor();
    }

    public static int getNetworkStatusCode(Context context) {
        return getNetworkIssueType(context);
    }

    /**
     * 1 Wi-Fi, 2 mobile data, 0 none or other.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 0;
    }

    public static boolean isAlternateLayoutDevice() {
        return isHoleScreen();
    }

    public static boolean isAppForeground(Context context, String packageName) {
        return isProcessForeground(context, packageName);
    }

    public static boolean isChannelNotBlocked(Context context) {
        return isNotificationChannelEnabled(context);
    }

    public static boolean isCustomizedVersion() {
        return "yes".equals(SystemPropertyUtils.get("ro.vivo.upnp.customized", "no"));
    }

    public static boolean isDesktopMode(Activity activity) {
        int uiMode = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        return uiMode == Configuration.UI_MODE_TYPE_DESK;
    }

    public static boolean isLargeScreen() {
        return isTabletDevice() || isNexFoldAsPad();
    }

    public static boolean isRomaStyle() {
        return isCardStyleMode();
    }

    public static boolean isLowerResolutionDisplay(Activity activity) {
        return isLowerDisplay(activity);
    }

    public static boolean isTaskBarShow() {
        return isTaskBarShownForOthers();
    }

    public static boolean isWifiEnabled(Context context) {
        return isWifiOpen(context);
    }

    public static boolean isWlanEnabled(Context context) {
        return isWifiOpen(context);
    }

    public static boolean isIgnoreWifiStateChange() {
        return ignoreWifiStateChange;
    }

    public static void setIgnoreWifiStateChange(boolean ignore) {
        ignoreWifiStateChange = ignore;
    }

    /**
     * Sources other than the "no search" one search for devices when their page opens.
     */
    public static boolean isSearchNeeded(int searchSource) {
        return searchSource != SEARCH_SOURCE_NO_SEARCH;
    }

    /**
     * Scanning needs Wi-Fi on and the location service on.
     */
    public static boolean isScanEnvironmentReady(Activity activity) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return isWifiOpen(activity) && lm != null && lm.isLocationEnabled();
    }

    public static boolean needShowScanTip(Activity activity) {
        return activity != null && !prefs(activity).getBoolean(PRE_SCAN_TIP, false);
    }

    /**
     * Shows the scan tip once; the callback runs when the user confirms.
     */
    public static void showScanTipDialog(Activity activity, final ActionCallback2 callback) {
        prefs(activity).edit().putBoolean(PRE_SCAN_TIP, true).apply();
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(com.vivo.upnpserver.R.string.core_scan_tip))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onAction())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void showPermissionTip(Activity activity, int messageId) {
        showToast(activity, messageId);
    }

    public static void showStoragePermissionDialog(Context context) {
        showToast(context, com.vivo.upnpserver.R.string.core_storage_permission_tip);
    }

    public static void requestMediaPermission(Activity activity, int requestCode) {
        requestAllFilesAccess(activity, requestCode);
    }

    public static void requestBluetooth(Activity activity) {
        enableBluetooth(activity);
    }

    public static void setAccessibilityImportance(View view, int importance) {
        if (view != null) {
            view.setImportantForAccessibility(importance);
        }
    }

    /**
     * Loads the drawable (the first id names the animation style, the second the drawable) and starts
     * it when it animates.
     */
    public static Drawable loadAnimatedDrawable(Context context, int styleId, int drawableId) {
        Drawable drawable = context.getDrawable(drawableId);
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
        return drawable;
    }

    public static void showImageWithAnimation(ImageView view, int styleId, int drawableId) {
        if (view == null) {
            return;
        }
        Drawable drawable = loadAnimatedDrawable(view.getContext(), styleId, drawableId);
        view.setImageDrawable(drawable);
    }

    /**
     * Publishes the cast state: "upnp_cast_connect_status" holds the casting device type while casting.
     */
    public static void updateCastState(boolean casting, Context context, int deviceType) {
        try {
            Settings.Global.putInt(context.getContentResolver(), "upnp_cast_connect_status",
                    casting ? deviceType : 0);
        } catch (SecurityException e) {
            Logger2.e(TAG, "updateCastState " + e);
        }
    }

    /** Keeps the last QR code that capture scanned, for the type checks below. */
    public static void setQrScanResult(String result) {
        qrScanResult = result == null ? "" : result.toLowerCase(Locale.ROOT);
    }

    public static boolean isMaxHubQr() {
        return qrScanResult.contains("maxhub");
    }

    public static boolean isLeboQr() {
        return qrScanResult.contains("hpplay") || qrScanResult.contains("lebo");
    }

    public static boolean isTclQr() {
        return qrScanResult.contains("tcl");
    }

    public static boolean isPcQr() {
        return qrScanResult.contains("pcshare") || qrScanResult.contains("vivopc");
    }

    public static boolean isGardaLorQr() {
        return qrScanResult.contains("gardalor");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
