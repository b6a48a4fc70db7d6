/*
 * Implements DisplayImpl operations for older systems through reflection on hidden framework
 * methods. filterLayers parses tagged layer strings into inside and outside lists, registers the
 * package as a supported virtual display name, then hands the lists to
 * DisplayUtils.applyFilterLayers. moveAppToDisplay2 and getForegroundAppForDisplay go through
 * ActivityManagerNative.getDefault, and registerVirtualDisplayInfo2 maps a few fixed display names
 * to fixed ids before falling back to the parent. Each reflective method checks the API level
 * first and returns false, null or nothing when the check or the call fails.
 */
package belrovik;

import android.content.ComponentName;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.car.annotations.AndroidVersion;
import com.vivo.car.annotations.ApiVersion;
import com.vivo.car.annotations.VersionCheck;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.reflect.DisplayConstants;
import app.brinotix.DebugThrower;
import app.brinotix.BrinoTixLog;
import app.brinotix.VersionChecker;
import app.vivo.shim.DisplayImpl;
import callback3.CallErrorListener;

/**
 * 显示管理功能实现类 - 旧版本系统兼容层
 *
 * <p>通过反射调用系统隐藏接口，提供图层过滤、应用移动到虚拟显示器、
 * 前台应用查询和虚拟显示器编号映射等功能</p>
 */
public class LegacyDisplayImpl extends DisplayImpl {

    private static final String TAG = "android_old_VivoDisplayImpl";

    public LegacyDisplayImpl() {
        BrinoTixLog.verbose(TAG, "init");
    }

    /**
     * Calls the display manager's declared setSupportVirtualDisplayNames(String) after
     * setAccessible, so a non-public method still works; names goes through as one unchanged
     * string and errors are only logged.
     */
    @VersionCheck(ANDROID_VERSION = AndroidVersion.ANDROID_10, API_VERSION = ApiVersion.API_NULL)
    public void setSupportVirtualDisplayNames(String names, CallErrorListener... callErrorListeners) {
        int check_result = VersionChecker.checkVersion(-1, 29, "setSupportVirtualDisplayNames", callErrorListeners);
        BrinoTixLog.debug(TAG, "check_result:setSupportVirtualDisplayNames");
        if (check_result != 0) {
            return;
        }
        BrinoTixLog.debug(TAG, " setSupportVirtualDisplayNames :" + names);
        try {
           Method method = displayManager.getClass().getDeclaredMethod("setSupportVirtualDisplayNames", String.class);
           method.setAccessible(true);
           method.invoke(displayManager, names);
        } catch (Exception e) {
            BrinoTixLog.error(TAG, " setSupportVirtualDisplayNames " + e.toString());
        }
    }

    /**
     * Gets the activity manager with getDefault made accessible, then calls its declared
     * moveToDisplayForVirtualDisplay(int, boolean, boolean); the result is that call's boolean,
     * and false covers a failed version check, a null manager or any exception.
     */
    @VersionCheck(ANDROID_VERSION = AndroidVersion.ANDROID_10, API_VERSION = ApiVersion.API_NULL)
    private boolean moveAppToVirtualDisplay(int displayId, boolean stayOld, boolean isRight, String name, CallErrorListener... callErrorListeners) {
        int check_result = VersionChecker.checkVersion(-1, 29, "moveAppToDisplay", callErrorListeners);
        BrinoTixLog.debug(TAG, "check_result:moveAppToDisplay");
        if (check_result != 0) {
            return false;
        }
        BrinoTixLog.info(TAG, " moveAppToDisplay :" + displayId);
        try {
            Class<?> clazz = Class.forName("android.app.ActivityManagerNative");
            Method getDefaultMethod = clazz.getDeclaredMethod("getDefault");
            getDefaultMethod.setAccessible(true);
            Object activityManager = getDefaultMethod.invoke(null);
            if (null != activityManager) {
                Method remoteMethod = activityManager.getClass().getDeclaredMethod("moveToDisplayForVirtualDisplay", int.class, boolean.class, boolean.class);
                remoteMethod.setAccessible(true);
                // 第二、三个参数按 isRight、stayOld 的顺序传入
                return (boolean) remoteMethod.invoke(activityManager, displayId, isRight, stayOld);
            }
            return false;
        } catch (Exception e) {
            BrinoTixLog.error(TAG, " moveAppToDisplay " + e.toString());
        }
        return false;
    }

    @Override
    @VersionCheck(ANDROID_VERSION = AndroidVersion.ANDROID_9, API_VERSION = ApiVersion.API_NULL)
    public ComponentName getForegroundAppForDisplay(int displayId, CallErrorListener... callErrorListeners) {
        // Level 28 here, one below the other display methods, matching the ANDROID_9 annotation.
        int check_result = VersionChecker.checkVersion(-1, 28, "getForegroundAppForDisplay", callErrorListeners);
        BrinoTixLog.debug(TAG, "check_result:getForegroundAppForDisplay");
        if (check_result != 0) {
            return null;
        }

        ComponentName activityByDisplay = null;
        try {
            BrinoTixLog.debug(TAG, "getActivityByDisplay() = null ?" + displayId);
            Class<?> clazz = Class.forName("android.app.ActivityManagerNative");
            Method getDefaultMethod = clazz.getMethod("getDefault");
            Object activityManager = getDefaultMethod.invoke(null);
            if (null != activityManager) {
                Method realActivityMethod = activityManager.getClass().getMethod("getTopActivityForDisplay", int.class);
                // The returned object is cast to ComponentName; a null result stays null, and a
                // different type throws ClassCastException, which the catch turns into a null
                // return.
                activityByDisplay = (ComponentName) realActivityMethod.invoke(activityManager, displayId);
            }
            BrinoTixLog.debug(TAG, "getActivityByDisplay = " + activityByDisplay);
        } catch (Exception e) {
            BrinoTixLog.errorWithThrowable(TAG, "", e);
        }
        return activityByDisplay;
    }

    @Override
    @VersionCheck(ANDROID_VERSION = AndroidVersion.ANDROID_10, API_VERSION = ApiVersion.API_NULL)
    public boolean filterLayers(int displayId, List<String> layers, CallErrorListener... callErrorListeners) {
        int check_result = VersionChecker.checkVersion(-1, 29, "FilterLayers", callErrorListeners);
        BrinoTixLog.debug(TAG, "check_result:FilterLayers");
        if (check_result != 0) {
            return false;
        }
        BrinoTixLog.verbose(TAG, "call old FilterLayers displayId =" + displayId + ",layers =" + new Gson().toJson(layers));
        // Entries are sorted by prefix: the display prefix names the package, inside: and outside:
        // entries feed the two lists, and anything else is ignored; every entry must be non-null
        // because startsWith is called on it outside any try.
        List<String> inside = new ArrayList<>();
        List<String> outside = new ArrayList<>();

        String packageName = null;
        for (String layer : layers) {
            if (layer.startsWith(DisplayConstants.displayPrefix)) {
                // If several entries carry the display prefix, the last one wins.
                packageName = layer.substring(DisplayConstants.displayPrefix.length(), layer.length());
            } else if (layer.startsWith("inside:")) {
                // 7 is the length of "inside:", so "inside:abc" yields "abc"; a bare "inside:"
                // yields an empty string, which is dropped.
                String value = layer.substring(7, layer.length());
                if (!TextUtils.isEmpty(value)) {
                    inside.add(value);
                }
            } else if (layer.startsWith("outside:")) {
                // 8 is the length of "outside:"; the same empty-value rule applies.
                String value = layer.substring(8, layer.length());
                if (!TextUtils.isEmpty(value)) {
                    outside.add(value);
                }
            }
        }

        // Without a package entry the filter is not applied, and the return that follows answers
        // false.
        if (packageName == null) {
            DebugThrower.logIllegalArgument(TAG, "packageName == null when FilterLayers");
            return false;
        }

        // At least one list must be non-empty. Example: a package entry plus "inside:" and
        // "outside:" sets the package but leaves both lists empty, so the call answers false.
        if (inside.size() <= 0 && outside.size() <= 0) {
            DebugThrower.logIllegalArgument(TAG, "insideLayers and  outsideLayers empty when FilterLayers");
            return false;
        }

        // The package is registered as a virtual display name before the filter is applied; the
        // outcome of that call is not checked, so the filter runs even if it failed.
        setSupportVirtualDisplayNames(packageName);

        // Each list becomes an array, an empty list giving a zero-length array, and the result is
        // whatever applyFilterLayers returns.
        return DisplayUtils.applyFilterLayers(inside.toArray(new String[0]), outside.toArray(new String[0]));
    }

    @Override
    public int registerVirtualDisplayInfo2(String packageName, String name, int density, CallErrorListener... callErrorListeners) {
        // Four fixed names map to fixed ids without touching the framework; TextUtils.equals
        // treats a null name as matching none of them, so null falls through to the parent
        // implementation along with every other name.
        if (TextUtils.equals(name, "vivo_car_screen")) {
            return 80000;
        }
        if (TextUtils.equals(name, "vivo_car_screen_2")) {
            return 80002;
        }

        if (TextUtils.equals(name, "vivo_car_screen_3")) {
            return 80003;
        }

        if (TextUtils.equals(name, "Carlife_PresentationScreen")) {
            return 81000;
        }
        return super.registerVirtualDisplayInfo2(packageName, name, density, callErrorListeners);
    }

    /**
     * Forwards from as the display id and isImmediately into the isRight slot of
     * moveAppToVirtualDisplay.
     */
    @Override
    public boolean moveAppToDisplay2(int from, int to, boolean stayOld, boolean isImmediately, String packageName, CallErrorListener... callErrorListeners) {
        return this.moveAppToVirtualDisplay(from, stayOld, isImmediately, packageName, callErrorListeners);
    }
}
