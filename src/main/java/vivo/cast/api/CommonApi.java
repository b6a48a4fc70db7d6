/*
 * Static facade that forwards text input, drag, window checks, power mode, task removal and screen
 * freezing to one common implementation created during SDK init. Every call goes through
 * getCommonApi, which reports through the debug thrower when init has not run. Listener varargs
 * are passed to the implementation unchanged wherever a method accepts them, and each wrapper
 * returns the implementation's result as is.
 */
package vivo.cast.api;

import android.content.ClipData;
import android.content.ClipDescription;
import android.os.ResultReceiver;
import android.text.TextUtils;

import app.brinotix.DebugThrower;
import app.vivo.shim.CommonImpl;
import callback3.CallErrorListener;

public class CommonApi {
    private static CommonImpl commonApi;

    /**
     * Commits the text with the cursor position through commitInputText2.
     */
    public static void invokeWithString(String text, int cursorPosition, CallErrorListener... listeners) {
        CommonApi.getCommonApi().commitInputText2(text, cursorPosition, listeners);
    }

    /**
     * Deletes text around the cursor through deleteSurroundingText2, using the before and after
     * lengths.
     */
    public static void invokeWithInts(int beforeLength, int afterLength, CallErrorListener... listeners) {
        CommonApi.getCommonApi().deleteSurroundingText2(beforeLength, afterLength, listeners);
    }

    public static void sendClip(int action, int x, int y, ClipDescription description, ClipData data, String source) {
        CommonApi.getCommonApi().dispatchDragEvent2(action, x, y, description, data, source);
    }

    /**
     * Returns whatever the implementation's getFrameworkApiVersion reports, not a count computed
     * here.
     */
    public static final int countItems(CallErrorListener... listeners) {
        return CommonApi.getCommonApi().getFrameworkApiVersion(listeners);
    }

    /**
     * Returns the implementation's getRemoteWindowAtPoint2 result for the point.
     */
    public static String queryString(int x, int y, CallErrorListener... listeners) {
        return CommonApi.getCommonApi().getRemoteWindowAtPoint2(x, y, listeners);
    }

    /**
     * initCommonApi, which init calls, is the only place shown that fills this field.
     */
    private static CommonImpl getCommonApi() {
        if (commonApi == null) {
            DebugThrower.logAndThrow("CommonApiHelper", String.format("%s is null," + "should call VivoCastSDK.init(application) first,Otherwise it will trigger a NullPointerException", "vivoCommon"));
        }
        return commonApi;
    }

    public static boolean requestResult(int displayId, ResultReceiver receiver) {
        return CommonApi.getCommonApi().hideSoftInputFromCast2(displayId, receiver);
    }

    /**
     * Synchronized with a null check, so repeated init keeps the first implementation.
     */
    protected static synchronized void initCommonApi() {
        if (commonApi == null)
            commonApi = ApiFactory.createCommonApi();
    }

    /**
     * Forwards to isFakePowerMode2; the matching setter is setNamedFlag.
     */
    public static boolean checkAll(CallErrorListener... listeners) {
        return CommonApi.getCommonApi().isFakePowerMode2(listeners);
    }

    public static boolean checkName(String feature) {
        return CommonApi.getCommonApi().isFeatureSupport2(feature);
    }

    /**
     * Forwards the window id to isPasswordWindow2.
     */
    public static boolean checkWithId(int windowId, CallErrorListener... listeners) {
        return CommonApi.getCommonApi().isPasswordWindow2(windowId, listeners);
    }

    /**
     * Forwards the window id to isSecureWindow2.
     */
    public static boolean checkWithFlag(int windowId, CallErrorListener... listeners) {
        return CommonApi.getCommonApi().isSecureWindow2(windowId, listeners);
    }

    public static boolean isActive() {
        return CommonApi.getCommonApi().isSysSupportScreenShare();
    }

    /**
     * Forwards the display id and flag to removeAllTask2.
     */
    public static void setEnabledState(int displayId, boolean enabled, CallErrorListener... listeners) {
        CommonApi.getCommonApi().removeAllTask2(displayId, enabled, listeners);
    }

    public static void notifyNamed(String text, int cursorPosition, CallErrorListener... listeners) {
        CommonApi.getCommonApi().setComposingText2(text, cursorPosition, listeners);
    }

    public static void setNamedFlag(boolean enabled, String name, CallErrorListener... listeners) {
        // A null or empty name is reported before the implementation is reached. If the thrower
        // returns instead of throwing, the method exits and the power mode is left unchanged.
        if (TextUtils.isEmpty(name)) {
            DebugThrower.logAndThrow("CommonApiHelper", String.format("%s is null," + "should call VivoCastSDK.init(application) first,Otherwise it will trigger a NullPointerException", "name"));
            return;
        }
        CommonApi.getCommonApi().setFakePowerMode2(enabled, name, listeners);
    }

    /**
     * Passes the freezing flag, display id and duration to setFreezingScreen2 with no checks.
     */
    public static void setFlagAt(boolean freezing, int displayId, int duration) {
        CommonApi.getCommonApi().setFreezingScreen2(freezing, displayId, duration);
    }
}
