/*
 * Wraps a system service binder and a few framework classes, and calls hidden cast-related methods
 * on them through reflection. Most instance methods look a method up by name on the wrapped
 * service's runtime class, cache the Method in a field after the first successful lookup, invoke
 * it, and turn any exception into a logged error and a default result (false, an empty string or
 * nothing). initOverrideConfigs instead targets the ActivityManager taken from a Context and
 * retries through invokeWithRetry, which shares the retryCount field with it. getCastManager is
 * static and keeps one cached manager for all instances.
 */
package com.vivo.castmodule;

import android.app.ActivityManager;
import android.app.IEasyShareController;
import android.content.Context;
import android.os.IInterface;

import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.Method;
import java.util.Map;

import app.brinotix.DebugThrower;
import vivo.app.IVivoActivityObserver;
import vivo.app.vivocast.VivoCastManager;

public final class ActivityManagerWrapper {

    private static final String TAG = "ActivityManagerEx";
    /**
     * The object whose runtime class is searched for each hidden method; it is final, so cached
     * Method fields always match the object they are invoked on.
     */
    private final IInterface service;
    /**
     * Shared by all instances; getCastManager fills it on first use and leaves it null if the
     * system service lookup returns null.
     */
    private static VivoCastManager castManager = null;
    /**
     * The Method fields below are null until their first successful lookup; a failed lookup leaves
     * them null, so the next call tries again.
     */
    private Method removeAllTaskForCastMethod;
    private Method isPasswordWindowMethod;
    private Method isSecureWindowMethod;
    private Method mirracastPackageMethod;
    private Method setFreezingScreenMethod;
    private Method registerActivityObserverMethod;
    private Method moveToVirtualDisplayMethod;
    private Method setEasyShareControllerMethod;

    /**
     * Resolves no methods here, so a missing hidden method only shows up when its wrapper is first
     * called.
     */
    public ActivityManagerWrapper(IInterface service) {
        this.service = service;
    }

    /**
     * Unlike the other wrappers this one does not catch NoSuchMethodException; it propagates to
     * the caller, and only a successful lookup is cached.
     */
    public Method getSetFreezingScreenMethod() throws NoSuchMethodException {
        if (setFreezingScreenMethod == null) {
            setFreezingScreenMethod = this.service.getClass().getMethod("setFreezingScreen", boolean.class, int.class, int.class);
        }
        return setFreezingScreenMethod;
    }

    /**
     * Asks the service whether a password window is showing, always passing 0 as the integer
     * argument; any reflection failure or non-Boolean return gives false.
     */
    public boolean checkPasswordWindow() {
        boolean result = false;
        try {
            if (isPasswordWindowMethod == null) {
                isPasswordWindowMethod = this.service.getClass().getMethod("isPasswordWindow", Integer.TYPE);
            }
            Object secure = isPasswordWindowMethod.invoke(this.service, 0);
            // instanceof also rejects null, so a null return becomes false instead of an unboxing
            // NullPointerException.
            result = secure instanceof Boolean ? (boolean) secure : false;
            EasyLog.debug(TAG, "isPasswordWindow secure:", result);
        } catch (Exception e) {
            EasyLog.error(TAG, "isPasswordWindow error", e);
        }
        return result;
    }

    /**
     * Same pattern as checkPasswordWindow but for isSecureWindow, again with argument 0.
     */
    public boolean checkSecureWindow() {
        boolean result = false;
        try {
            if (isSecureWindowMethod == null) {
                isSecureWindowMethod = this.service.getClass().getMethod("isSecureWindow", Integer.TYPE);
            }
            Object secure = isSecureWindowMethod.invoke(this.service, 0);
            result = secure instanceof Boolean ? (boolean) secure : false;
            EasyLog.debug(TAG, "isSecureWindow secure:", result);
        } catch (Exception e) {
            EasyLog.error(TAG, "isSecureWindow error", e);
        }
        return result;
    }

    /**
     * Returns the package name the hidden method reports, or an empty string when it is missing,
     * throws or returns a non-String; the outcome is logged either way.
     */
    public String getMirracastPackage() {
        String pkg = "";
        try {
            if (mirracastPackageMethod == null) {
                mirracastPackageMethod = this.service.getClass().getMethod("mirracastPackage");
            }
            Object result = mirracastPackageMethod.invoke(this.service);
            pkg = result instanceof String ? (String) result : "";
        } catch (Exception e) {
            EasyLog.error(TAG, "mirracastPackage: e " + e);
        }
        EasyLog.debug(TAG, "mirracastPackage：" + pkg);
        return pkg;
    }

    /**
     * Resolves the manager from the shared context's system service on the first call and caches
     * it statically. If that lookup returned null, a new manager is built from the context on
     * every call and never cached, so later calls try the system service again. The context
     * provider must be initialised first; otherwise DebugThrower.logAndThrow is called before any
     * lookup.
     */
    public static VivoCastManager getCastManager() {
        if (CastContextProvider.getInstance().getContext() == null) {
            DebugThrower.logAndThrow(TAG, "NullPointerException: not init");
        }
        if (null == castManager) {
            castManager = (VivoCastManager)CastContextProvider.getInstance().getContext().getSystemService("vivo_cast_service");
            EasyLog.debug(TAG, "castManager = " + castManager);
        }
        VivoCastManager manager = castManager;
        if (manager == null) {
            EasyLog.debug(TAG, "getCastManager = null");
            manager = new VivoCastManager(CastContextProvider.getInstance().getContext());
        }
        return manager;
    }

    /**
     * Counts attempts in the current initOverrideConfigs sequence; invokeWithRetry increments it
     * and initOverrideConfigs resets it.
     */
    private int retryCount = 0;

    /**
     * Invokes the hidden method and, while it returns 103 and fewer than five attempts have run,
     * sleeps 500 ms on the calling thread and recurses. Example: 103 on attempts 1 to 4 gives four
     * sleeps; on attempt 5 retryCount is 5, so that result is returned whatever it is. A
     * non-Integer result maps to -1; on an exception initCode is returned as set so far, -1 if
     * invoke threw and 103 if the sleep was interrupted.
     */
    private int invokeWithRetry(ActivityManager am, Method method, int displayId,
                                Map overrideConfigs, String topClsName) {
        int initCode = -1;
        try {
            retryCount++;
            Object value = method.invoke(am, displayId, overrideConfigs, topClsName);
            EasyLog.debug(TAG, "initOverrideConfigsFromVirtualModule:", displayId,
                    "   -   ", value);
            if (value instanceof Integer) {
                initCode = ((Integer) value).intValue();
            }
            // 返回 103 时隔 500ms 重试，最多 5 次
            if (initCode == 103 && retryCount < 5) {
                Thread.sleep(500);
                return invokeWithRetry(am, method, displayId, overrideConfigs, topClsName);
            } else {
                return initCode;
            }
        } catch (Exception ex) {
            EasyLog.error(TAG, "getRunningTaskList exception=", ex);
        }
        return initCode;
    }

    /**
     * Blocks the caller for up to four 500 ms sleeps. Returns the hidden method's integer code, or
     * -1 when the method cannot be found or invoked.
     */
    public int initOverrideConfigs(Context context, int displayId, Map overrideConfigs, String topClsName) {
        Method method = null;
        ActivityManager am = (ActivityManager) context.getSystemService("activity");
        try {
            // Must be reset before the first attempt; a count left from an earlier call would
            // otherwise shrink the retry budget.
            retryCount = 0;
            Class<?> cls = am.getClass();
            method = cls.getMethod("initOverrideConfigsFromVirtualModule",
                    new Class[]{Integer.TYPE,
                            Map.class, String.class});
            return invokeWithRetry(am, method, displayId, overrideConfigs, topClsName);
        } catch (Exception ex) {
            EasyLog.error(TAG, "getRunningTaskList exception=", ex);
        }
        return -1;
    }

    /**
     * Returns false at once when the virtual-task-change feature check fails. Otherwise walks
     * WindowManagerGlobal.getInstance().getWindowManagerService() by reflection and asks it about
     * the display; nothing is cached, so every call repeats all lookups.
     */
    public boolean isPackageEnableMultiLands(int displayId) {
        if (VivoCommonApiUtil.isVirtualTaskChangeSupported() == false) {
            return false;
        }
        try {
            Class<?> globalWindowManagerCls = Class.forName("android.view.WindowManagerGlobal");
            Method getInstanceMethod = globalWindowManagerCls.getDeclaredMethod("getInstance");
            Object windowManagerGlobalObj = getInstanceMethod.invoke(null);
            Method getWindowManagerServiceMethod = globalWindowManagerCls.getDeclaredMethod("getWindowManagerService");
            Object windowManagerServiceObj = getWindowManagerServiceMethod.invoke(windowManagerGlobalObj);
            Method isVideoFullScreenForMultiLandsMethod =
                    windowManagerServiceObj.getClass().getDeclaredMethod("isVideoFullScreenForMultiLands", int.class);
            Object valueObj = isVideoFullScreenForMultiLandsMethod.invoke(windowManagerServiceObj, displayId);
            // Parsing String.valueOf gives true only for a Boolean true; anything else, including
            // null (which becomes "null"), gives false.
            boolean value = Boolean.parseBoolean(String.valueOf(valueObj));
            EasyLog.debug(TAG, "isPackageEnableMultiLands displayId:", displayId, "   value:", value);
            return value;
        } catch (Exception ex) {
            EasyLog.error(TAG, "isPackageEnableMultiLands exception=", ex);
        }
        return false;
    }

    /** The system counts the display as a cast display (it shows the phone on the sink). */
    public boolean isCastDisplay(int displayId) {
        try {
            // Looked up on every call rather than cached; a missing method or any error returns
            // false.
            Object result = this.service.getClass().getMethod("isCastDisplay", int.class).invoke(this.service, displayId);
            return result instanceof Boolean && (boolean) result;
        } catch (Exception e) {
            EasyLog.error(TAG, "isCastDisplay: e " + e);
            return false;
        }
    }

    /**
     * Asks the service to move the given task to the virtual display, passing toTop and animate
     * through unchanged; returns false if the method is missing, throws or does not return Boolean
     * true.
     */
    public boolean moveToVirtualDisplay(int taskId, boolean toTop, boolean animate) {
        boolean isMoveToDisplayForVirtualDisplay = false;
        try {
            if (moveToVirtualDisplayMethod == null) {
                moveToVirtualDisplayMethod = this.service.getClass().getMethod("moveToDisplayForVirtualDisplay", int.class, boolean.class, boolean.class);
            }
            Object result = moveToVirtualDisplayMethod.invoke(this.service, taskId, toTop, animate);
            isMoveToDisplayForVirtualDisplay = result instanceof Boolean ? (boolean) result : false;
            EasyLog.debug(TAG, "isMoveToDisplayForVirtualDisplay：" + isMoveToDisplayForVirtualDisplay, "       displayId:", taskId);
        } catch (Exception e) {
            EasyLog.error(TAG, "moveToDisplayForVirtualDisplay: e " + e);
        }
        return isMoveToDisplayForVirtualDisplay;
    }

    /**
     * Resolves and caches the registration method; errors are only logged, so callers cannot tell
     * whether the observer was registered.
     */
    public void registerActivityObserver(IVivoActivityObserver observer) {
        try {
            if (registerActivityObserverMethod == null) {
                registerActivityObserverMethod = this.service.getClass().getMethod("registerVivoActivityObserver", IVivoActivityObserver.class);
            }
            registerActivityObserverMethod.invoke(this.service, observer);
        } catch (Exception e) {
            EasyLog.error(TAG, "registerVivoActivityObserver error", e);
        }
    }

    /**
     * Looks the method up on every call instead of caching it; a missing method is logged without
     * a stack trace, other errors with one.
     */
    public void unregisterActivityObserver(IVivoActivityObserver observer) {
        try {
            Class<?> clazz = this.service.getClass();
            Method method = clazz.getMethod("unregisterVivoActivityObserver", IVivoActivityObserver.class);
            method.invoke(this.service, observer);
        } catch (NoSuchMethodException e) {
            EasyLog.error(TAG, "unregisterVivoActivityObserver NoSuchMethodException");
        } catch (Exception e) {
            EasyLog.error(TAG, "unregisterVivoActivityObserver error", e);
        }
    }

    /**
     * Logs the request before trying, so the call shows in the log even when the hidden method is
     * missing; failures are swallowed.
     */
    public void removeAllTasksForCast(int displayId, boolean destroyContentOnRemoval) {
        EasyLog.debug(TAG, "removeAllTaskForCast displayId:", displayId, "          destroyContentOnRemoval:", destroyContentOnRemoval);
        try {
            if (removeAllTaskForCastMethod == null) {
                removeAllTaskForCastMethod = this.service.getClass().getMethod("removeAllTaskForCast", int.class, boolean.class);
            }
            removeAllTaskForCastMethod.invoke(this.service, displayId, destroyContentOnRemoval);
        } catch (Exception e) {
            EasyLog.error(TAG, "removeAllTaskForCast: e " + e);
        }
    }

    /**
     * Passes the controller straight to the service; errors are only logged.
     */
    public void setEasyShareController(IEasyShareController controller) {
        try {
            if (setEasyShareControllerMethod == null) {
                setEasyShareControllerMethod = this.service.getClass().getMethod("setEasyShareController", IEasyShareController.class);
            }
            setEasyShareControllerMethod.invoke(this.service, controller);
        } catch (Exception e) {
            EasyLog.error(TAG, "setEasyShareController error", e);
        }
    }
}
