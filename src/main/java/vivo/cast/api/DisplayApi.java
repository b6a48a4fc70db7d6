/*
 * Static facade over one display implementation created at SDK init. It forwards layer filtering,
 * key and touch injection, foreground-app queries, app moves and virtual display registration.
 * Layer filtering and touch dispatch check their arguments first and return false for bad input
 * without calling the implementation. The other calls forward with no checks.
 */
package vivo.cast.api;

import android.content.ComponentName;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.vivo.car.annotations.AndroidVersion;
import com.vivo.car.annotations.ApiVersion;

import java.util.List;

import app.brinotix.DebugThrower;
import app.brinotix.VersionChecker;
import app.vivo.shim.DisplayImpl;
import callback3.CallErrorListener;

public class DisplayApi {
    private static DisplayImpl displayApi;

    /**
     * The checks depend on the version. With API 1 support, a negative display id or a null or
     * empty list is rejected; otherwise only the list is checked. For example, displayId -1 with
     * one layer is rejected on the new path but forwarded on the old one.
     */
    public static boolean filterLayers(int displayId, List<String> layers, CallErrorListener... listeners) {
        if (VersionChecker.isSupported(ApiVersion.API_1,
                AndroidVersion.ANDROID_NULL)) {
            if (displayId < 0 || layers == null || layers.size() <= 0) {
                // If logIllegalArgument returns, the call reports false without reaching the
                // implementation.
                DebugThrower.logIllegalArgument("VivoDisplayApi", "displayId < 0 or layers is empty when call FilterLayers new api");
                return false;
            }
        } else if (layers == null || layers.size() <= 0) {
            DebugThrower.logIllegalArgument("VivoDisplayApi", "layers is empty when call FilterLayers old api");
            return false;
        }
        return getDisplayApi().filterLayers(displayId, layers, listeners);
    }

    public static boolean dispatchKeyEvent(int displayId, KeyEvent event) {
        // Unlike touch dispatch, this checks neither the display id nor a null event before
        // injecting.
        return getDisplayApi().injectKeyEvent(displayId, event);
    }

    public static boolean dispatchTouchEvent(int displayId, MotionEvent event, CallErrorListener... listeners) {
        // For example, displayId 0 with a null event returns false. The listeners are not passed
        // on to injectMotionEvent.
        if (displayId < 0 || event == null) {
            DebugThrower.logIllegalArgument("VivoDisplayApi", "arg wrong when dispatchTouchEvent displayId = " + displayId + ",event = null ?" + (event == null));
            return false;
        }
        return getDisplayApi().injectMotionEvent(displayId, event);
    }

    public static ComponentName getFocusedComponent(int displayId, CallErrorListener... listeners) {
        return getDisplayApi().getForegroundAppForDisplay(displayId, listeners);
    }

    private static DisplayImpl getDisplayApi() {
        if (displayApi == null) {
            DebugThrower.logAndThrow("VivoDisplayApi", String.format("%s is null," + "should call VivoCastSDK.init(application) first,Otherwise it will trigger a NullPointerException", "vivoDisplay"));
        }
        return displayApi;
    }

    /**
     * Synchronized with a null check, so repeated init keeps the first implementation.
     */
    protected static synchronized void initDisplayApi() {
        if (displayApi == null)
            displayApi = ApiFactory.createDisplayApi();
    }

    public static boolean setDisplayState(int displayId, int targetDisplayId, boolean enabled, boolean force, String packageName, CallErrorListener... listeners) {
        // Forwards every argument to moveAppToDisplay2 and returns its result.
        return getDisplayApi().moveAppToDisplay2(displayId, targetDisplayId, enabled, force, packageName, listeners);
    }

    public static int getDisplayValue(String key, String name, int encoding, CallErrorListener... listeners) {
        // Returns the int that registerVirtualDisplayInfo2 gives for the key, name and encoding.
        return getDisplayApi().registerVirtualDisplayInfo2(key, name, encoding, listeners);
    }
}
