/*
 * Calls hidden IActivityManager methods by reflection. Each method gets the manager instance from
 * ActivityManagerNative.getDefault, looks up a declared method by exact name and parameter types,
 * and invokes it with the caller's arguments. Methods that return a ReflectBean store any Boolean
 * result in it. On any exception they mark the call as failed and log at debug level. The two void
 * setters log failures at error level and swallow them. No state is kept between calls, so every
 * call repeats the whole class and method lookup.
 */
package app.brinotix;

import java.lang.reflect.Method;

import app.event.SystemEventCallback;
import app.reflect.ReflectBean;
import vivo.app.IVivoSecureWindowCallback;
import vivo.app.IVivoSystemEventCallback;

public class SecureWindowManager {

    /**
     * Asks the activity manager whether the given task is a password window. If anything throws,
     * such as a missing class or method or a failure during invocation, the bean is marked as
     * failed and no result is set.
     */
    public static ReflectBean isPasswordWindow(int taskId) {
        ReflectBean reflectBean = new ReflectBean();
        // getDefault is static, so the Class passed as receiver is ignored and the call returns
        // the manager singleton.
        try {
            // 获取ActivityManagerNative的Class对象
            Class<?> activityManagerNativeClass = Class.forName("android.app.ActivityManagerNative");
            // 获取getDefault方法
            Method getDefaultMethod = activityManagerNativeClass.getDeclaredMethod("getDefault");
            // 获取IActivityManager接口
            Object iActivityManager = getDefaultMethod.invoke(activityManagerNativeClass);

            // 获取IActivityManager的Class对象
            Class<?> iActivityManagerClass = Class.forName("android.app.IActivityManager");
            // 获取isPasswordWindow方法
            Method isPasswordMethod = iActivityManagerClass.getDeclaredMethod("isPasswordWindow", int.class);
            isPasswordMethod.setAccessible(true);

            // A return value that is not a Boolean throws ClassCastException here, which the catch
            // below turns into a failed bean.
            Boolean result = (Boolean) isPasswordMethod.invoke(iActivityManager, taskId);
            reflectBean.setMethodResultBoolean(result);
        } catch (Exception e) {
            reflectBean.setMethodCallSuccess(false);
            BrinoTixLog.debug("SecureWindowManager", "isPasswordWindowMethod:" + e.toString());
        }
        // Logs the bean on both the success and the failure path, so the log shows the outcome
        // either way.
        BrinoTixLog.verbose("SecureWindowManager", "isSecureWindow:" + reflectBean);
        return reflectBean;
    }

    /**
     * Same lookup chain as isPasswordWindow, but it invokes isSecureWindow for the task and
     * records the Boolean it returns.
     */
    public static ReflectBean isSecureWindow(int taskId) {
        ReflectBean reflectBean = new ReflectBean();
        try {
            // 获取ActivityManagerNative的Class对象
            Class<?> activityManagerNativeClass = Class.forName("android.app.ActivityManagerNative");
            // 获取getDefault方法
            Method getDefaultMethod = activityManagerNativeClass.getDeclaredMethod("getDefault");
            // 获取IActivityManager接口
            Object iActivityManager = getDefaultMethod.invoke(activityManagerNativeClass);

            // 获取IActivityManager的Class对象
            Class<?> iActivityManagerClass = Class.forName("android.app.IActivityManager");
            // 获取isSecureWindow方法
            Method isSecureWindowMethod = iActivityManagerClass.getDeclaredMethod("isSecureWindow", int.class);
            isSecureWindowMethod.setAccessible(true);

            Boolean result = (Boolean) isSecureWindowMethod.invoke(iActivityManager, taskId);
            reflectBean.setMethodResultBoolean(result);
        } catch (Exception e) {
            reflectBean.setMethodCallSuccess(false);
            BrinoTixLog.debug("SecureWindowManager", "isSecureWindow:" + e.toString());
        }
        BrinoTixLog.verbose("SecureWindowManager", "isSecureWindow:" + reflectBean);
        return reflectBean;
    }

    /**
     * Registers the callback with the activity manager. The target method's return value is
     * discarded, so the bean only reports whether the call failed.
     */
    public static ReflectBean registerSystemEventCallback(IVivoSystemEventCallback callback) {
        ReflectBean reflectBean = new ReflectBean();
        try {
            // 获取ActivityManagerNative的Class对象
            Class<?> activityManagerNativeClass = Class.forName("android.app.ActivityManagerNative");
            // 获取getDefault方法
            Method getDefaultMethod = activityManagerNativeClass.getDeclaredMethod("getDefault");
            // 获取IActivityManager接口
            Object iActivityManager = getDefaultMethod.invoke(activityManagerNativeClass);

            // 获取IActivityManager的Class对象
            Class<?> iActivityManagerClass = Class.forName("android.app.IActivityManager");
            // 获取registerVivoSystemEventCallback方法
            Method registerVivoSystemEventCallbackMethod = iActivityManagerClass.getDeclaredMethod("registerVivoSystemEventCallback", IVivoSystemEventCallback.class);
            registerVivoSystemEventCallbackMethod.setAccessible(true);

            registerVivoSystemEventCallbackMethod.invoke(iActivityManager, callback);
        } catch (Exception e) {
            reflectBean.setMethodCallSuccess(false);
            BrinoTixLog.debug("SecureWindowManager", "registerVivoSystemEventCallback:" + e.toString());
        }
        BrinoTixLog.verbose("SecureWindowManager", "registerVivoSystemEventCallback:" + reflectBean);
        return reflectBean;
    }

    /**
     * Passes the power flag and package name to setFakePowerMode and records the Boolean it
     * returns.
     */
    public static ReflectBean setFakePowerMode(boolean isPowerOn, String pkg) {
        ReflectBean reflectBean = new ReflectBean();
        try {
            // 获取ActivityManagerNative的Class对象
            Class<?> activityManagerNativeClass = Class.forName("android.app.ActivityManagerNative");
            // 获取getDefault方法
            Method getDefaultMethod = activityManagerNativeClass.getDeclaredMethod("getDefault");
            // 获取IActivityManager接口
            Object iActivityManager = getDefaultMethod.invoke(activityManagerNativeClass);

            // 获取IActivityManager的Class对象
            Class<?> iActivityManagerClass = Class.forName("android.app.IActivityManager");
            // 获取setFakePowerMode方法
            Method setFakePowerModeMethod = iActivityManagerClass.getDeclaredMethod("setFakePowerMode", boolean.class, String.class);
            setFakePowerModeMethod.setAccessible(true);

            // The boolean is boxed here and unboxed by invoke to match the boolean.class parameter
            // looked up above.
            Boolean result = (Boolean) setFakePowerModeMethod.invoke(iActivityManager, isPowerOn, pkg);
            reflectBean.setMethodResultBoolean(result);
        } catch (Exception e) {
            reflectBean.setMethodCallSuccess(false);
            BrinoTixLog.debug("SecureWindowManager", "setFakePowerMode:" + e.toString());
        }
        BrinoTixLog.verbose("SecureWindowManager", "setFakePowerMode:" + reflectBean);
        return reflectBean;
    }

    /**
     * Has no return value, so callers cannot tell whether installing the callback worked; failures
     * show only as an error log.
     */
    public static void setSecureWindowCallback(IVivoSecureWindowCallback callback) {
        try {
            BrinoTixLog.debug("SecureWindowManager", "setSecureWindowCallback callback:" + callback);
            Class<?> activityManagerNativeClass = Class.forName("android.app.ActivityManagerNative");
            Method getDefaultMethod = activityManagerNativeClass.getDeclaredMethod("getDefault");
            Object am = getDefaultMethod.invoke(activityManagerNativeClass);

            Class<?> activityManagerClass = Class.forName("android.app.IActivityManager");
            Method setSecureWindowCallbackMethod = activityManagerClass.getDeclaredMethod("setSecureWindowCallback", IVivoSecureWindowCallback.class);
            setSecureWindowCallbackMethod.setAccessible(true);
            setSecureWindowCallbackMethod.invoke(am, callback);
            BrinoTixLog.debug("SecureWindowManager", "setSecureWindowCallback ok.");
        } catch (Exception e) {
            BrinoTixLog.error("SecureWindowManager", "setSecureWindowCallback:" + e.toString());
        }
    }

    /**
     * The lookup uses app.event.SystemEventCallback as the parameter type, so it matches only a
     * method declared with exactly that class.
     */
    public static void setSystemEventCallback(SystemEventCallback callback) {
        try {
            BrinoTixLog.debug("SecureWindowManager", "setSystemEventCallback callback:" + callback);
            Class<?> activityManagerNativeClass = Class.forName("android.app.ActivityManagerNative");
            Method getDefaultMethod = activityManagerNativeClass.getDeclaredMethod("getDefault");
            Object am = getDefaultMethod.invoke(activityManagerNativeClass);

            Class<?> activityManagerClass = Class.forName("android.app.IActivityManager");
            Method setSystemEventCallbackMethod = activityManagerClass.getDeclaredMethod("setSystemEventCallback", SystemEventCallback.class);
            setSystemEventCallbackMethod.setAccessible(true);
            setSystemEventCallbackMethod.invoke(am, callback);
            BrinoTixLog.debug("SecureWindowManager", "setSystemEventCallback ok.");
        } catch (Exception e) {
            BrinoTixLog.error("SecureWindowManager", "setSystemEventCallback:" + e.toString());
        }
    }

    /**
     * Mirror of registerSystemEventCallback. It looks up unregisterVivoSystemEventCallback with
     * the same parameter type, discards the return value and reports only failure.
     */
    public static ReflectBean unregisterSystemEventCallback(IVivoSystemEventCallback callback) {
        ReflectBean reflectBean = new ReflectBean();
        try {
            // 获取ActivityManagerNative的Class对象
            Class<?> activityManagerNativeClass = Class.forName("android.app.ActivityManagerNative");
            // 获取getDefault方法
            Method getDefaultMethod = activityManagerNativeClass.getDeclaredMethod("getDefault");
            // 获取IActivityManager接口
            Object iActivityManager = getDefaultMethod.invoke(activityManagerNativeClass);

            // 获取IActivityManager的Class对象
            Class<?> iActivityManagerClass = Class.forName("android.app.IActivityManager");
            // 获取unregisterVivoSystemEventCallback方法
            Method registerVivoSystemEventCallbackMethod = iActivityManagerClass.getDeclaredMethod("unregisterVivoSystemEventCallback", IVivoSystemEventCallback.class);
            registerVivoSystemEventCallbackMethod.setAccessible(true);

            registerVivoSystemEventCallbackMethod.invoke(iActivityManager, callback);
        } catch (Exception e) {
            reflectBean.setMethodCallSuccess(false);
            BrinoTixLog.debug("SecureWindowManager", "unregisterVivoSystemEventCallback:" + e.toString());
        }
        BrinoTixLog.verbose("SecureWindowManager", "unregisterVivoSystemEventCallback:" + reflectBean);
        return reflectBean;
    }
}
