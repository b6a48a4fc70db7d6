/*
 * Reads and writes the system screen-brightness settings, and records in the private "app"
 * preferences whether a one-time brightness tip was shown. Reads go straight to Settings.System
 * and fall back to 0 or false on any exception. Writes pass through CastSettingManager. A caller
 * can therefore read the current level and mode, switch automatic mode off, set a level and later
 * restore both.
 */
package com.vivo.castmodule;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.vivo.castsdk.sdk.common.settings.CastSettingManager;
import com.vivo.easy.logger.EasyLog;

public abstract class BrightnessUtil {

    public static void closeAutoAdjustBrightness(Context context) {
        EasyLog.debug("BrightnessUtil", "closeAutoAdjustBrightness");
        // Writes 0, the Settings.System value for manual brightness mode.
        CastSettingManager.getInstance().updateSettingSystemInt(context, "screen_brightness_mode", 0);
    }

    public static int getScreenBrightness(Context context) {
        int brightness = 0;
        try {
            // Any failure, such as a missing setting, leaves the result at 0, which
            // setScreenBrightness treats as nothing to write.
            brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            EasyLog.debug("BrightnessUtil", "getScreenBrightness: brightness=" + brightness);
        } catch (Exception e) {
            EasyLog.error("BrightnessUtil", "getScreenBrightness error", e);
        }
        return brightness;
    }

    public static boolean hasForceBrightnessOffTip(Context context) {
        // Only the key's presence matters and its stored value is never read, so the tip counts as
        // shown once setForceBrightnessOffTipShown has run.
        return context.getSharedPreferences("app", 0)
                .contains("show_force_brightness_off_tip");
    }

    public static boolean isAutoAdjustBrightness(Context context) {
        boolean auto = false;
        try {
            // A read failure yields false, so an unknown mode is reported the same as manual.
            int val = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            if (val == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                auto = true;
            else
                auto = false;
        } catch (Exception e) {
            EasyLog.error("BrightnessUtil", "isAutoAdjustBrightness error", e);
        }

        return auto;
    }

    public static void openAutoAdjustBrightness(Context context) {
        EasyLog.debug("BrightnessUtil", "openAutoAdjustBrightness");
        // Writes 1, the Settings.System value for automatic mode, mirroring
        // closeAutoAdjustBrightness.
        CastSettingManager.getInstance().updateSettingSystemInt(context, "screen_brightness_mode", 1);
    }

    public static void setForceBrightnessOffTipShown(Context context) {
        // apply() saves asynchronously, but the in-memory preferences see the key at once, so
        // hasForceBrightnessOffTip returns true right after this call.
        SharedPreferences.Editor editor = context.getSharedPreferences("app", 0).edit();
        editor.putInt("show_force_brightness_off_tip", 1);
        editor.apply();
    }

    public static void setScreenBrightness(Context context, int brightness) {
        EasyLog.debug("BrightnessUtil", "setScreenBrightness: brightness=" + brightness);
        // A level of 0 is skipped, so the fallback 0 from a failed getScreenBrightness is never
        // written back as a real brightness.
        if (brightness != 0)
            try {
                CastSettingManager.getInstance().updateSettingSystemInt(context, "screen_brightness", brightness);
            } catch (Exception e) {
                EasyLog.error("BrightnessUtil", "setBrightness error", e);
            }
    }
}
