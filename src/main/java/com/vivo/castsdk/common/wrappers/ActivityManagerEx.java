/*
 * Wraps a system-service binder and the platform ActivityManager, and calls hidden methods on them
 * through reflection. Most instance methods follow one pattern. They look up a Method on the
 * binder's runtime class on first use, cache it in a field, invoke it, and turn a result of the
 * wrong type into a default. Every exception is logged and swallowed, so callers get false, an
 * empty string, -1 or nothing. The override-config call resets a counter and then retries a result
 * of 103 with a pause between attempts. getCastManager keeps a static, process-wide cast service
 * that every instance shares.
 */
package com.vivo.castsdk.common.wrappers;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.IEasyShareController;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.easy.logger.EasyLog;

import logging.CastLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import vivo.app.IVivoActivityObserver;
import vivo.app.vivocast.VivoCastManager;

public final class ActivityManagerEx {
    private static final String TAG = "ActivityManagerEx";

    private static final String SERVICE_NAME = "vivo_cast_service";
    /**
     * Caps the total number of invocations in one initOverrideConfigsFromVirtualModule call, the
     * first one included: attempts 1 and 2 may retry, and attempt 3 returns whatever it got.
     */
    private static final int RECURSIVE_OVERRIDE_CONFIG_MODULE_TOTAL = 3;

    /**
     * Methods are resolved on this object's concrete runtime class, so they must be public there
     * for getMethod to find them.
     */
    private final IInterface manager;

    /**
     * Cached reflective handles that stay null until their wrapper is first called; after that the
     * handle is reused for the life of the instance.
     */
    private Method isSecureWindow;
    private Method isPasswordWindow;
    private Method mirracastPackage;
    private Method moveToDisplayForVirtualDisplay;
    private Method registerVivoActivityObserver;
    private Method setEasyShareController;
    private Method removeAllTaskForCast;
    private Method setFreezingScreen;

    /**
     * Static so that one system-service lookup serves every instance; it is filled lazily by
     * getCastManager.
     */
    private static VivoCastManager castManager;

    /**
     * Counts invocations made within one initOverrideConfigsFromVirtualModule call; the public
     * entry point resets it before the first attempt.
     */
    private int recursiveOverrideConfigModuleCount = 0;

    public ActivityManagerEx(IInterface manager) {
        this.manager = manager;
    }

    /**
     * Resolves the method on ActivityManager's runtime class on every call, with no caching; a
     * missing method or a failed invoke is only logged.
     */
    private void executeChangeMultiLandsAppEnableForVirtual(Context context, String pkg, boolean resetProcess, int userId) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        try {
            Method method = activityManager.getClass().getMethod("changeMultiLandsAppEnableForVirtual", String.class, boolean.class,int.class);
            method.invoke(activityManager,pkg,resetProcess,userId);
        } catch (Exception e) {
            EasyLog.e(TAG, "changeMultiLandsAppEnableForVirtual exception=", e);
        }

    }

    /**
     * Each pass bumps the counter before invoking, and any non-Integer result is reported as -1.
     * Trace with the service returning 103 every time: count 1 retries, count 2 retries, count 3
     * returns 103, giving three invocations and two 500 ms waits.
     */
    private int executeInitOverrideConfigsFromVirtualModule(ActivityManager activityManager, Method method, int displayId, Map<String, Bundle> applicationConfigs, String packageName){
        int value = -1;
        try {
            recursiveOverrideConfigModuleCount = recursiveOverrideConfigModuleCount + 1;
            Object result = method.invoke(activityManager,displayId,applicationConfigs,packageName);
            EasyLog.c(TAG, "initOverrideConfigsFromVirtualModule:", displayId,"   -   ",result);
            if (result instanceof Integer){
                value = (int) result;
            }
            // a result of 103 is retried after a short delay, a limited number of times
            if (value == 103 &&
                    recursiveOverrideConfigModuleCount < RECURSIVE_OVERRIDE_CONFIG_MODULE_TOTAL) {
                // An interrupt during this wait goes to the catch block, and the method then
                // returns the 103 already in value.
                Thread.sleep(500);
                return executeInitOverrideConfigsFromVirtualModule(activityManager, method, displayId, applicationConfigs, packageName);
            }
        } catch (Exception e) {
            EasyLog.e(TAG, "getRunningTaskList exception=", e);
        }
        return value;
    }

    /**
     * Static and independent of the manager field: it fetches the IActivityManager object through
     * ActivityManager.getService(). Note that displayId is passed before orientation and the
     * IBinder argument is null.
     */
    public static void executeUpdateOrientationForVirtual(int orientation, boolean settingLandOrientation, int displayId){
        try {
            Class<?> activityManagerClass = Class.forName("android.app.ActivityManager");
            Method getServiceMethod = activityManagerClass.getMethod("getService");
            Object obj = getServiceMethod.invoke(null);
            Class<?> iActivityManagerClass = Class.forName("android.app.IActivityManager");
            Method method = iActivityManagerClass.getMethod("updateOrientationForVirtual", new Class[]{int.class, int.class, boolean.class, IBinder.class});
            method.invoke(obj,displayId,orientation,settingLandOrientation,null);
            EasyLog.a(TAG,"executeUpdateOrientationForVirtual success");
        } catch (Exception e) {
            EasyLog.b(TAG,"executeUpdateOrientationForVirtual Exception:",e);
        }
    }

    /**
     * Looks up the cast service once and caches it. If the system returns null, a fresh cast
     * manager built from the context is returned without being cached, so the next call tries the
     * lookup again.
     */
    @SuppressLint({"WrongConstant"})
    public static VivoCastManager getCastManager() {
        if (CastContextProvider.getInstance().getContext() == null) {
            CastLogger.log("ActivityManagerEx", "NullPointerException: not init");
        }
        if (castManager == null) {
            castManager = (VivoCastManager) CastContextProvider.getInstance().getContext().getSystemService(SERVICE_NAME);
            EasyLog.a("ActivityManagerEx", "castManager = " + castManager);
        }
        VivoCastManager currentManager = castManager;
        if (currentManager == null) {
            EasyLog.a("ActivityManagerEx", "getCastManager = " + ((Object) null));
            return new VivoCastManager(CastContextProvider.getInstance().getContext());
        }
        return currentManager;
    }

    /**
     * A thin entry point that always passes false for resetProcess.
     */
    public void changeMultiLandsAppEnableForVirtual(Context context, String pkg, int userId){
        executeChangeMultiLandsAppEnableForVirtual(context, pkg, false, userId);
    }

    /**
     * The result is only logged; callers get nothing back.
     */
    public void getMultiLandsAppsForVirtual(Context context, int userId){
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        try {
            Method method = activityManager.getClass().getMethod("getMultiLandsAppsForVirtual", int.class);
            Object result = method.invoke(activityManager, userId);
            EasyLog.c(TAG, userId," getMultiLandsAppsForVirtual：", result);
        } catch (Exception e) {
            EasyLog.e(TAG, "getRunningTaskList exception=", e);
        }

    }

    /**
     * Unlike the other lookups, this one lets NoSuchMethodException propagate, and
     * setFreezingScreen relies on that to log it.
     */
    public Method getSetFreezingScreenMethod() throws NoSuchMethodException {
        if (this.setFreezingScreen == null) {
            this.setFreezingScreen = this.manager.getClass().getMethod("setFreezingScreen", new Class[]{Boolean.TYPE, Integer.TYPE, Integer.TYPE});
        }
        return this.setFreezingScreen;
    }

    /**
     * Resets the counter so that each public call gets the full three attempts. It returns -1 when
     * the method can't be resolved; otherwise it returns whatever the retry loop ends with.
     */
    public int initOverrideConfigsFromVirtualModule(Context context, int displayId, Map<String, Bundle> applicationConfigs, String packageName){
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        try {
            recursiveOverrideConfigModuleCount = 0;
            Method method = activityManager.getClass().getMethod("initOverrideConfigsFromVirtualModule", int.class, Map.class, String.class);
            return executeInitOverrideConfigsFromVirtualModule(activityManager, method, displayId, applicationConfigs, packageName);
        } catch (Exception e) {
            EasyLog.e(TAG, "getRunningTaskList exception=", e);
        }
        return -1;
    }

    /**
     * Always queries with 0 as the int argument. The result is false on any error or when the
     * result isn't a Boolean.
     */
    public boolean isPasswordWindow() {
        boolean isSecure = false;
        try {
            if (this.isPasswordWindow == null) {
                this.isPasswordWindow = this.manager.getClass().getMethod("isPasswordWindow", int.class);
            }
            Object result = this.isPasswordWindow.invoke(this.manager, 0);
            if (result instanceof Boolean) {
                isSecure = ((Boolean) result).booleanValue();
            }
            EasyLog.c("ActivityManagerEx", "isPasswordWindow secure:", Boolean.valueOf(isSecure));
        } catch (Exception e) {
            EasyLog.e("ActivityManagerEx", "isPasswordWindow error", e);
        }
        return isSecure;
    }

    /**
     * Same lookup, cache and default-false pattern as isPasswordWindow, also queried with 0.
     */
    public boolean isSecureWindow() {
        boolean isSecure = false;
        try {
            if (this.isSecureWindow == null) {
                this.isSecureWindow = this.manager.getClass().getMethod("isSecureWindow", int.class);
            }
            Object result = this.isSecureWindow.invoke(this.manager, 0);
            if (result instanceof Boolean) {
                isSecure = ((Boolean) result).booleanValue();
            }
            EasyLog.c("ActivityManagerEx", "isSecureWindow secure:", Boolean.valueOf(isSecure));
        } catch (Exception e) {
            EasyLog.e("ActivityManagerEx", "isSecureWindow error", e);
        }
        return isSecure;
    }

    /**
     * Defaults to an empty string when the call fails or returns something other than a String.
     * The final value is logged either way.
     */
    public String mirracastPackage() {
        String securityPackageName = "";
        try {
            if (this.mirracastPackage == null) {
                this.mirracastPackage = this.manager.getClass().getMethod("mirracastPackage", new Class[0]);
            }
            Object obj = this.mirracastPackage.invoke(this.manager, new Object[0]);
            if (obj instanceof String) {
                securityPackageName = (String) obj;
            }
        } catch (Exception e) {
            EasyLog.d("ActivityManagerEx", "mirracastPackage: e " + e);
        }
        EasyLog.a("ActivityManagerEx", "mirracastPackage：" + securityPackageName);
        return securityPackageName;
    }

    /**
     * Returns false when the method is missing, the invoke throws, or the result isn't a Boolean.
     */
    public boolean moveToDisplayForVirtualDisplay(int displayId, boolean toFront, boolean onTop) {
        boolean ret = false;
        try {
            if (this.moveToDisplayForVirtualDisplay == null) {
                this.moveToDisplayForVirtualDisplay = this.manager.getClass().getMethod("moveToDisplayForVirtualDisplay", new Class[]{Integer.TYPE, Boolean.TYPE, Boolean.TYPE});
            }
            Object result = this.moveToDisplayForVirtualDisplay.invoke(this.manager, new Object[]{Integer.valueOf(displayId), Boolean.valueOf(toFront), Boolean.valueOf(onTop)});
            if (result instanceof Boolean) {
                ret = ((Boolean) result).booleanValue();
            }
            EasyLog.c("ActivityManagerEx", "isMoveToDisplayForVirtualDisplay：" + ret, "       displayId:", Integer.valueOf(displayId));
        } catch (Exception e) {
            EasyLog.d("ActivityManagerEx", "moveToDisplayForVirtualDisplay: e " + e);
        }
        return ret;
    }

    public void registerVivoActivityObserver(IVivoActivityObserver observer) {
        try {
            if (this.registerVivoActivityObserver == null) {
                this.registerVivoActivityObserver = this.manager.getClass().getMethod("registerVivoActivityObserver", new Class[]{IVivoActivityObserver.class});
            }
            this.registerVivoActivityObserver.invoke(this.manager, new Object[]{observer});
        } catch (Exception e) {
            EasyLog.e("ActivityManagerEx", "registerVivoActivityObserver error", e);
        }
    }

    /**
     * Logs the arguments before the attempt, so the call appears in the log even if resolution
     * fails.
     */
    public void removeAllTaskForCast(int displayId, boolean destroyContentOnRemoval) {
        EasyLog.c("ActivityManagerEx", "removeAllTaskForCast displayId:", Integer.valueOf(displayId), "          destroyContentOnRemoval:", Boolean.valueOf(destroyContentOnRemoval));
        try {
            if (this.removeAllTaskForCast == null) {
                this.removeAllTaskForCast = this.manager.getClass().getMethod("removeAllTaskForCast", new Class[]{Integer.TYPE, Boolean.TYPE});
            }
            this.removeAllTaskForCast.invoke(this.manager, new Object[]{Integer.valueOf(displayId), Boolean.valueOf(destroyContentOnRemoval)});
        } catch (Exception e) {
            EasyLog.d("ActivityManagerEx", "removeAllTaskForCast: e " + e);
        }
    }

    public void setEasyShareController(IEasyShareController controller) {
        try {
            if (this.setEasyShareController == null) {
                this.setEasyShareController = this.manager.getClass().getMethod("setEasyShareController", new Class[]{IEasyShareController.class});
            }
            this.setEasyShareController.invoke(this.manager, new Object[]{controller});
        } catch (Exception e) {
            EasyLog.e("ActivityManagerEx", "setEasyShareController error", e);
        }
    }

    /**
     * Passes 0 for both int parameters. Only the three checked reflection exceptions are caught
     * here, so runtime exceptions reach the caller.
     */
    public void setFreezingScreen(boolean freezing) {
        try {
            getSetFreezingScreenMethod().invoke(this.manager, new Object[]{Boolean.valueOf(freezing), Integer.valueOf(0), Integer.valueOf(0)});
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            EasyLog.e("ActivityManagerEx", "setFreezingScreen Error: ", e);
        }
    }

    /**
     * Not cached: the method is resolved again on every call. A missing method gets a short debug
     * log, while any other failure is logged with its stack.
     */
    public void unregisterVivoActivityObserver(IVivoActivityObserver observer) {
        try {
            this.manager.getClass().getMethod("unregisterVivoActivityObserver", new Class[]{IVivoActivityObserver.class}).invoke(this.manager, new Object[]{observer});
        } catch (NoSuchMethodException e) {
            EasyLog.d("ActivityManagerEx", "unregisterVivoActivityObserver NoSuchMethodException");
        } catch (Exception e) {
            EasyLog.e("ActivityManagerEx", "unregisterVivoActivityObserver error", e);
        }
    }

}
