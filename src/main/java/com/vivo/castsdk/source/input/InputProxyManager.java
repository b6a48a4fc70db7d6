/*
 * Hooks a platform input monitor by reflection so that input events reach InputProxyHandler.
 * registerInputEventHook builds a proxy of the monitor's listener interface backed by one handler,
 * creates the monitor with a Context and registers the proxy. unregisterInputEventHook later
 * undoes this on the same monitor object. The registration flag guards both methods: repeat
 * registers are ignored, and unregister does nothing until a register has succeeded. Reflection
 * failures are logged and leave the flag unchanged.
 */
package com.vivo.castsdk.source.input;

import android.content.Context;

import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * mirror模式，input事件代理关键拦截类
 */
public class InputProxyManager {
    private static final String TAG = "InputProxyManager";
    /**
     * Set from the Boolean that the platform register call returns, so a false result lets a later
     * call try again.
     */
    private boolean isInputEventHookRegistered = false;
    /**
     * The monitor created on register; unregister must be called on this same instance.
     */
    private Object callbackInstance;
    /**
     * Created on the first register attempt that gets past the reflection lookups, and kept even
     * after unregister. Every later proxy therefore shares its throttle state.
     */
    private InputProxyHandler mInputProxyHandler;

    public static InputProxyManager getInstance() {
        return InputProxyManagerHolder.sInputProxyManager;
    }

    public InputProxyHandler getInputProxyHandler() {
        return mInputProxyHandler;
    }

    /**
     * 反射实现InputEventHook注册
     */
    public void registerInputEventHook(Context context) {
        EasyLog.a(TAG, "registerInputEventHook begin");

        if (true == isInputEventHookRegistered) {
            EasyLog.h(TAG, "MonitorInputListener has registered.");
            return;
        }

        try {
            Class<?> monitorInputUtilClassName = Class.forName("vivo.util.FtInputMonitorUtil");
            // The nested interface is written with $, as Class.forName needs for inner types.
            Class<?> CallBackInterfaceName = Class.forName("vivo.util.FtInputMonitorUtil$MonitorInputListener");

            //获取实例化构造函数
            Constructor<?> con_mFtInputMonitorUtil = monitorInputUtilClassName.getConstructor(Context.class);

            //获取注册方法
            Method method_registerInputMoniter = monitorInputUtilClassName.getDeclaredMethod("registerInputMoniter", CallBackInterfaceName);

            if (mInputProxyHandler == null) {
                mInputProxyHandler = new InputProxyHandler(context);
            }

            // The proxy implements only the listener interface and forwards each of its calls to
            // mInputProxyHandler.invoke.
            Object normalCallbackImpl = Proxy.newProxyInstance(CallBackInterfaceName.getClassLoader(), new Class<?>[]{CallBackInterfaceName}, mInputProxyHandler);
            callbackInstance = con_mFtInputMonitorUtil.newInstance(context);
            isInputEventHookRegistered = (Boolean) method_registerInputMoniter.invoke(callbackInstance, normalCallbackImpl);
            EasyLog.h(TAG, "registerInputEventHook result:" + isInputEventHookRegistered);
        } catch (ClassNotFoundException e) {
            EasyLog.d(TAG, "ClassNotFoundException: " + e.toString());
        } catch (NoSuchMethodException e) {
            EasyLog.d(TAG, "NoSuchMethodException: " + e.toString());
        } catch (IllegalAccessException e) {
            EasyLog.d(TAG, "IllegalAccessException: " + e.toString());
        } catch (InvocationTargetException e) {
            // Logs the exception thrown inside the platform method rather than the reflective
            // wrapper.
            Throwable throwableTmp = e.getTargetException();
            EasyLog.d(TAG, "InvocationTargetException: " + throwableTmp.toString());
        } catch (InstantiationException e) {
            EasyLog.d(TAG, "InstantiationException: " + e.toString());
        } catch (IllegalStateException e) {
            EasyLog.d(TAG, "IllegalStateException: " + e.toString());
        }

        EasyLog.a(TAG, "registerInputEventHook end");
    }

    /**
     * 反注册InputEventHook
     */
    public void unregisterInputEventHook() {
        EasyLog.a(TAG, "unregisterInputEventHook begin");

        if (false == isInputEventHookRegistered) {
            return;
        }
        try {
            Class<?> monitorInputUtilClassName = Class.forName("vivo.util.FtInputMonitorUtil");
            Method method_unRegisterInputMoniter = monitorInputUtilClassName.getDeclaredMethod("unRegisterInputMoniter");

            // The flag is cleared only after the platform call returns; if that call throws, the
            // flag stays true so unregister can be tried again.
            if (null != callbackInstance) {
                method_unRegisterInputMoniter.invoke(callbackInstance);
                isInputEventHookRegistered = false;
            } else {
                EasyLog.d(TAG, "instance is null!");
            }
        } catch (ClassNotFoundException e) {
            EasyLog.d(TAG, "ClassNotFoundException: " + e.toString());
        } catch (NoSuchMethodException e) {
            EasyLog.d(TAG, "NoSuchMethodException: " + e.toString());
        } catch (IllegalAccessException e) {
            EasyLog.d(TAG, "IllegalAccessException: " + e.toString());
        } catch (InvocationTargetException e) {
            Throwable throwableTmp = e.getTargetException();
            EasyLog.d(TAG, "InvocationTargetException: " + throwableTmp.toString());
        }

        EasyLog.a(TAG, "unregisterInputEventHook end");
    }

    private static class InputProxyManagerHolder {
        private static final InputProxyManager sInputProxyManager = new InputProxyManager();
    }
}
