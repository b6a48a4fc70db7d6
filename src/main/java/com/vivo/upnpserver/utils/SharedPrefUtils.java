/*
 * Reads and writes small persisted settings: the current and last connected device, guide and
 * first-show flags, a screen-off date, a device config map stored as JSON, and per-key
 * confirm-dialog markers. Each preference file is opened lazily and cached in a static field, so
 * later calls reuse it whatever Context they pass. The mirror service switch lives in
 * Settings.Secure instead, which needs permission to write secure settings, and each change is
 * also reported through ObdeToManager.
 */
package com.vivo.upnpserver.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vivo.upnpserver.application.UpnpApplication;

import obdeto.ObdeToManager;

import java.util.concurrent.ConcurrentHashMap;

public class SharedPrefUtils {
    /**
     * Cache for last_connected_device_sp, which also stores the screen-off date, the guide brand
     * and the gallery, laser and pen flags.
     */
    private static SharedPreferences activeSp;
    private static SharedPreferences configDeviceSp;
    private static SharedPreferences mirrorServiceSp;
    private static SharedPreferences showConfirmDialogSp;

    /**
     * Opens the file on the first call and caches it, so the Context passed to later calls is
     * ignored; the other sp getters below work the same way.
     */
    private static SharedPreferences getLastConnectedDeviceSp(Context context) {
        if (activeSp == null) {
            activeSp = context.getSharedPreferences("last_connected_device_sp", 0);
        }
        return activeSp;
    }

    /**
     * Copies the stored current device into the last-device key, so it has to run before
     * setCurrentConnectedDevice overwrites the current value, or it copies the new one; nothing is
     * written if no current device was ever stored.
     */
    public static void saveLastConnectedDevice() {
        activeSp = getLastConnectedDeviceSp(UpnpApplication.getInstance());
        String string = activeSp.getString("current_conneted_device_key", null);
        if (string != null) {
            activeSp.edit().putString("last_conneted_device_key", string).apply();
        }
    }

    /**
     * Null until saveLastConnectedDevice has copied a value.
     */
    public static String getLastConnectedDevice() {
        activeSp = getLastConnectedDeviceSp(UpnpApplication.getInstance());
        return activeSp.getString("last_conneted_device_key", null);
    }

    public static void setCurrentConnectedDevice(String str) {
        activeSp = getLastConnectedDeviceSp(UpnpApplication.getInstance());
        activeSp.edit().putString("current_conneted_device_key", str).apply();
    }

    private static SharedPreferences getMirrorServiceSp(Context context) {
        if (mirrorServiceSp == null) {
            mirrorServiceSp = context.getSharedPreferences("mirror_service_state_sp", 0);
        }
        return mirrorServiceSp;
    }

    /**
     * Writes the switch as 1 or 0 to Settings.Secure, so it applies system-wide and survives
     * clearing the app's data, then reports the new value through ObdeToManager.
     */
    public static void setMirrorServiceState(boolean z) {
        Logger2.debug("SharedPrefUtils", "setMirrorServiceState:" + z);
        Settings.Secure.putInt(UpnpApplication.getInstance().getContentResolver(), "upnpserver_mirror_service_on", z ? 1 : 0);
        ObdeToManager.getInstance().reportSwitchChange(z);
    }

    /**
     * A setting that was never written counts as on, since the default passed is 1.
     */
    public static boolean isMirrorServiceOn() {
        return Settings.Secure.getInt(UpnpApplication.getInstance().getContentResolver(), "upnpserver_mirror_service_on", 1) == 1;
    }

    /**
     * False until setFloatBallGuideNeeded stores true.
     */
    public static boolean isFloatBallGuideNeeded() {
        mirrorServiceSp = getMirrorServiceSp(UpnpApplication.getInstance());
        return mirrorServiceSp.getBoolean("float_ball_need_show_guide_tip", false);
    }

    public static void setFloatBallGuideNeeded(boolean z) {
        mirrorServiceSp = getMirrorServiceSp(UpnpApplication.getInstance());
        mirrorServiceSp.edit().putBoolean("float_ball_need_show_guide_tip", z).apply();
    }

    public static void setScreenOffDate(Context context, String str) {
        activeSp = getLastConnectedDeviceSp(context);
        // commit writes synchronously and returns only once the value is saved, unlike the apply
        // calls elsewhere in this class.
        activeSp.edit().putString("screen_off_date", str).commit();
    }

    public static String getScreenOffDate(Context context) {
        activeSp = getLastConnectedDeviceSp(context);
        // An empty string when no date has been saved.
        return activeSp.getString("screen_off_date", "");
    }

    private static SharedPreferences getConfigDeviceSp(Context context) {
        if (configDeviceSp == null) {
            configDeviceSp = context.getSharedPreferences("need_config_device_sp", 0);
        }
        return configDeviceSp;
    }

    public static void setConfigDeviceMap(ConcurrentHashMap<String, Integer> concurrentHashMap) {
        configDeviceSp = getConfigDeviceSp(UpnpApplication.getInstance());
        // The whole map is serialized with Gson into a single string value, replacing any earlier
        // map.
        configDeviceSp.edit().putString("config_device_key", new Gson().toJson(concurrentHashMap)).apply();
    }

    public static ConcurrentHashMap<String, Integer> getConfigDeviceMap() {
        configDeviceSp = getConfigDeviceSp(UpnpApplication.getInstance());
        ConcurrentHashMap concurrentHashMap = new ConcurrentHashMap();
        // With nothing stored, the default is the JSON of an empty map, so a missing key gives an
        // empty map instead of null; the TypeToken rebuilds the ConcurrentHashMap<String, Integer>
        // type.
        return (ConcurrentHashMap) new Gson().fromJson(configDeviceSp.getString("config_device_key", new Gson().toJson(concurrentHashMap)), new TypeToken<ConcurrentHashMap<String, Integer>>() {
        }.getType());
    }

    private static SharedPreferences getConfirmDialogSp(Context context) {
        if (showConfirmDialogSp == null) {
            showConfirmDialogSp = context.getSharedPreferences("show_comfirm_dialog", 0);
        }
        return showConfirmDialogSp;
    }

    /**
     * Marks the key by storing 1 under it.
     */
    public static void increaseConfirmDialogCount(String str) {
        showConfirmDialogSp = getConfirmDialogSp(UpnpApplication.getInstance());
        showConfirmDialogSp.edit().putInt(str, 1).apply();
    }

    /**
     * 0 for a key never marked, 1 once increaseConfirmDialogCount has run for it.
     */
    public static int getConfirmDialogCount(String str) {
        showConfirmDialogSp = getConfirmDialogSp(UpnpApplication.getInstance());
        return showConfirmDialogSp.getInt(str, 0);
    }

    public static void setGuideBrand(Context context, int i) {
        activeSp = getLastConnectedDeviceSp(context);
        activeSp.edit().putInt("guide_brand_key", i).apply();
    }

    public static int getGuideBrand(Context context) {
        activeSp = getLastConnectedDeviceSp(context);
        return activeSp.getInt("guide_brand_key", 0);
    }

    public static void setGalleryGuideShown(boolean z) {
        activeSp = getLastConnectedDeviceSp(UpnpApplication.getInstance());
        activeSp.edit().putBoolean("show_gallery_guide_key", z).apply();
    }

    /**
     * False until setGalleryGuideShown stores true.
     */
    public static boolean isGalleryGuideShown() {
        activeSp = getLastConnectedDeviceSp(UpnpApplication.getInstance());
        return activeSp.getBoolean("show_gallery_guide_key", false);
    }

    public static void setFirstShowLaser(boolean z) {
        activeSp = getLastConnectedDeviceSp(UpnpApplication.getInstance());
        activeSp.edit().putBoolean("first_show_laser_key", z).apply();
    }

    /**
     * Defaults to true, so before any write the first showing is reported; isFirstShowPen below
     * follows the same rule.
     */
    public static boolean isFirstShowLaser() {
        activeSp = getLastConnectedDeviceSp(UpnpApplication.getInstance());
        return activeSp.getBoolean("first_show_laser_key", true);
    }

    public static void setFirstShowPen(boolean z) {
        activeSp = getLastConnectedDeviceSp(UpnpApplication.getInstance());
        activeSp.edit().putBoolean("first_show_pen_key", z).apply();
    }

    public static boolean isFirstShowPen() {
        activeSp = getLastConnectedDeviceSp(UpnpApplication.getInstance());
        return activeSp.getBoolean("first_show_pen_key", true);
    }
}
