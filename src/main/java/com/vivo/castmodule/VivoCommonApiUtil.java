package com.vivo.castmodule;

import com.vivo.castsdk.sdk.common.utils.FtDeviceInfo;

import vivo.cast.api.CommonApi;

/**
 * The cast module's calls into the system's common cast API (vivo.cast.api.CommonApi): fake power
 * mode, screen freezing, secure-window checks, feature flags, text input and the drag dispatch into
 * apps. (Callers also name it FeatureSupport.)
 */
public final class VivoCommonApiUtil {
    public static final String FEATURE_VIRTUAL_PAD = "virtual_pad";
    public static final String FEATURE_DRAWN_NOTIFY = "drawn_notify";
    public static final String FEATURE_OVERRIDE_CONFIG_RESET = "override_config_reset";
    public static final String FEATURE_SOFT_KEYBOARD = "soft_keyboard";
    public static final String FEATURE_VIRTUAL_TASK_CHANGE = "virtual_task_change";
    /** The features reported to the peer, one bit each in this order. */
    private static final String[] REPORTED_FEATURES = {FEATURE_SOFT_KEYBOARD, FEATURE_VIRTUAL_PAD,
            FEATURE_DRAWN_NOTIFY, FEATURE_OVERRIDE_CONFIG_RESET};

    private VivoCommonApiUtil() {
    }

    public static boolean isFeatureSupported(String feature) {
        return CommonApi.checkName(feature);
    }

    public static boolean isVirtualPadSupported() {
        return isFeatureSupported(FEATURE_VIRTUAL_PAD);
    }

    public static boolean isDrawnNotifySupported() {
        return isFeatureSupported(FEATURE_DRAWN_NOTIFY);
    }

    public static boolean isOverrideConfigResetSupported() {
        return isFeatureSupported(FEATURE_OVERRIDE_CONFIG_RESET);
    }

    public static boolean isVirtualTaskChangeSupported() {
        return isFeatureSupported(FEATURE_VIRTUAL_TASK_CHANGE);
    }

    /** The screen core reports when a cast display has drawn (the encoder restart waits on it). */
    public static boolean isSupported() {
        return isDrawnNotifySupported();
    }

    /** Commits text into the input field that has focus on the cast display. */
    public static void commitInputText(String text, int newCursorPosition) {
        CommonApi.invokeWithString(text, newCursorPosition);
    }

    public static void setComposingText(String text, int newCursorPosition) {
        CommonApi.notifyNamed(text, newCursorPosition);
    }

    public static void deleteSurroundingText(int beforeLength, int afterLength) {
        CommonApi.invokeWithInts(beforeLength, afterLength);
    }

    public static int getFeatureFlags() {
        int flags = 0;
        for (int i = 0; i < REPORTED_FEATURES.length; i++) {
            if (isFeatureSupported(REPORTED_FEATURES[i])) {
                flags |= 1 << i;
            }
        }
        return flags;
    }

    public static String describeFeatures() {
        StringBuilder sb = new StringBuilder();
        for (String feature : REPORTED_FEATURES) {
            sb.append(feature).append('=').append(isFeatureSupported(feature) ? 1 : 0).append(';');
        }
        return sb.toString();
    }

    /** The framework API version of the common cast API. */
    public static int getCommonApiState() {
        return CommonApi.countItems();
    }

    /** The phone's panel is off while the cast keeps running (fake power mode). */
    public static boolean isDisplayLocked() {
        return CommonApi.checkAll();
    }

    public static void setFakePowerMode(boolean enabled, String packageName) {
        CommonApi.setNamedFlag(enabled, packageName);
    }

    public static boolean isBrightnessOff() {
        return isDisplayLocked();
    }

    public static void setBrightnessOff(boolean off, String packageName) {
        setFakePowerMode(off, packageName);
    }

    /** Freezes or unfreezes the picture of a display for the given time. */
    public static void setDisplayState(boolean freezing, int displayId, int duration) {
        CommonApi.setFlagAt(freezing, displayId, duration);
    }

    /** Hides the soft keyboard that a cast window opened. */
    public static boolean checkDisplayState() {
        return CommonApi.requestResult(0, null);
    }

    public static void removeAllTask(int displayId, boolean resetFocus) {
        CommonApi.setEnabledState(displayId, resetFocus);
    }

    public static boolean isWindowActive() {
        return CommonApi.isActive();
    }

    /** A password window is showing in the window. */
    public static boolean isSecureWindow(int windowId) {
        return CommonApi.checkWithId(windowId);
    }

    /** A secure (FLAG_SECURE) window is showing in the window. */
    public static boolean isSecureDisplay(int windowId) {
        return CommonApi.checkWithFlag(windowId);
    }

    public static boolean isPad() {
        return FtDeviceInfo.isPad();
    }

    /** Hands a drag event (drop of content) to the app window under x, y. */
    public static void commitContent(int action, int x, int y, android.content.ClipDescription description,
                                     android.content.ClipData data, String windowTitle) {
        CommonApi.sendClip(action, x, y, description, data, windowTitle);
    }
}
