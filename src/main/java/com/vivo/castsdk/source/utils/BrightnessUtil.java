/*
 * Static helpers that read and change the system screen brightness and its auto-adjust mode, and
 * record in app preferences whether a forced-brightness-off tip was shown. Reads go straight to
 * Settings.System and fall back to 0 or false on any exception. Writes go through
 * CastSettingManager.updateSettingSystemInt.
 */
package com.vivo.castsdk.source.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.vivo.castsdk.sdk.common.settings.CastSettingManager;
import com.vivo.easy.logger.EasyLog;

public class BrightnessUtil {
    private static final String TAG = "BrightnessUtil";

    private static final String NAME = "app";
    private static final String SHOW_FORCE_BRIGHTNESS_OFF_TIP = "show_force_brightness_off_tip";

    /**
     * The call is not wrapped in try/catch, unlike setScreenBrightness, so an exception from the
     * settings write reaches the caller.
     */
    public static void closeAutoAdjustBrightness(Context context) {
        EasyLog.a(TAG, "closeAutoAdjustBrightness");
        CastSettingManager.getInstance().updateSettingSystemInt(context, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    public static int getScreenBrightness(Context context) {
        // Stays 0 if the setting cannot be read, and setScreenBrightness skips that value.
        int brightness = 0;
        try {
            brightness = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            EasyLog.a(TAG, "getScreenBrightness: brightness=" + brightness);
        } catch (Exception e) {
            EasyLog.e(TAG, "getScreenBrightness error", e);
        }
        return brightness;
    }

    public static boolean hasShowedForceBrightnessOffTip(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        // Only the key's presence matters, so the entry written by
        // setHasShowedForceBrightnessOffTip counts as shown whatever its value.
        return sharedPreferences.contains(SHOW_FORCE_BRIGHTNESS_OFF_TIP);
    }

    public static boolean isAutoAdjustBrightness(Context context) {
        // A read failure reports false, the same answer as manual mode.
        boolean isAutoAdjustingBrightness = false;
        try {
            isAutoAdjustingBrightness = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE)
                    == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Exception e) {
            EasyLog.e(TAG, "isAutoAdjustBrightness error", e);
        }
        return isAutoAdjustingBrightness;
    }

    public static void openAutoAdjustBrightness(Context context) {
        EasyLog.a(TAG, "openAutoAdjustBrightness");
        CastSettingManager.getInstance().updateSettingSystemInt(context, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    public static void setHasShowedForceBrightnessOffTip(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // The stored 1 is not checked, because hasShowedForceBrightnessOffTip looks only for the
        // key, and apply() saves it asynchronously.
        edit.putInt(SHOW_FORCE_BRIGHTNESS_OFF_TIP, 1);
        edit.apply();
    }

    public static void setScreenBrightness(Context context, int brightness) {
        EasyLog.a(TAG, "setScreenBrightness: brightness=" + brightness);
        // Zero is skipped, so the 0 that getScreenBrightness returns after a read error is not
        // written back as a real brightness level.
        if (brightness == 0) {
            return;
        }
        try {
            CastSettingManager.getInstance().updateSettingSystemInt(context, Settings.System.SCREEN_BRIGHTNESS,
                    brightness);
        } catch (Exception e) {
            EasyLog.e(TAG, "setBrightness error", e);
        }
    }
}
