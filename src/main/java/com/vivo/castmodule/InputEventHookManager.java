/*
 * Registers InputEventHookHandler with a platform input monitor class reached only by reflection,
 * and keeps one such registration per process through a holder singleton. registerInputEventHook
 * wraps the handler in a dynamic proxy of the monitor's nested listener interface, constructs the
 * monitor with the context and stores the boolean its register method returns;
 * unregisterInputEventHook calls the unregister method on that stored monitor. The registered flag
 * gates both, so a second register is a no-op and unregister does nothing until a register has
 * succeeded. Caught reflection errors are logged and leave the flag as it was.
 */
package com.vivo.castmodule;

import android.content.Context;

import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 输入事件hook管理类  用于管理input事件
 */
public class InputEventHookManager {
  /**
   * True only after the monitor's register call returned true; set back to false after a
   * successful unregister.
   */
  private boolean registered;
    private static final String TAG = "K0";
    private Object monitor;
    /**
     * Created on the first register attempt and reused afterwards, so getInputEventHandler returns
     * null before that.
     */
    private InputEventHookHandler inputEventHandler;

    private InputEventHookManager() {
        this.registered = false;
    }

    public static InputEventHookManager getInstance() {
        return InstanceHolder.instance;
    }

    public InputEventHookHandler getInputEventHandler() {
        return this.inputEventHandler;
    }


    public void unregisterInputEventHook() {
        EasyLog.debug(TAG, "unregisterInputEventHook begin");
        if (this.registered) {
            try {
                Class  cls=Class.forName("vivo.util.FtInputMonitorUtil");
                Method declaredMethod = cls.getDeclaredMethod("unRegisterInputMoniter");
                // Without a stored monitor the flag stays true and only an error is logged.
                if (this.monitor != null) {
                    declaredMethod.invoke(this.monitor);
                    this.registered = false;
                } else {
                    EasyLog.error(TAG, "instance is null!");
                }
            } catch (ClassNotFoundException e) {
                EasyLog.error(TAG, "ClassNotFoundException: " + e.toString());
            } catch (NoSuchMethodException e2) {
                EasyLog.error(TAG, "NoSuchMethodException: " + e2.toString());
            } catch (IllegalAccessException e3) {
                EasyLog.error(TAG, "IllegalAccessException: " + e3.toString());
            } catch (InvocationTargetException e4) {
                EasyLog.error(TAG, "InvocationTargetException: " + e4.toString());
            }
        } else {
            return;
        }
        EasyLog.debug(TAG, "unregisterInputEventHook end");
    }

    /**
     * 注册输入事件hook。
     * @param context 上下文。
     */
    public void registerInputEventHook(Context context) {
        EasyLog.debug(TAG, "registerInputEventHook begin");
        if (this.registered) {
            EasyLog.info(TAG, "MonitorInputListener has registered.");
            return;
        }
        try {
            Class objMonitor = Class.forName("vivo.util.FtInputMonitorUtil");
            Class objMonitorInputListener = Class.forName("vivo.util.FtInputMonitorUtil$MonitorInputListener");
            Constructor declaredConstructor = objMonitor.getConstructor(Context.class);
            Class [] tObjectMonitorInputListener = new Class[1];
            tObjectMonitorInputListener[0] = objMonitorInputListener;
            // The register method takes the listener interface as its only parameter, matching the
            // proxy built below.
            Method declaredMethod = objMonitor.getDeclaredMethod("registerInputMoniter", tObjectMonitorInputListener);
            if (this.inputEventHandler == null) {
                this.inputEventHandler = new InputEventHookHandler(context);
            }
            Object [] objArr=new Object[1];
            Class [] objListenerClass = new Class[1];
            objListenerClass[0] = objMonitorInputListener;
            // Every method called on this proxy is routed to InputEventHookHandler.invoke.
            objArr[0] = Proxy.newProxyInstance(objMonitorInputListener.getClassLoader(), objListenerClass, this.inputEventHandler);
            this.monitor= declaredConstructor.newInstance(context);
            // A false result leaves the hook unregistered, so the next call builds a new proxy and
            // monitor and tries again.
            this.registered = (boolean) declaredMethod.invoke(this.monitor, objArr);
            EasyLog.info(TAG, "registerInputEventHook result:" + this.registered);
        } catch (ClassNotFoundException e) {
            EasyLog.error(TAG, "ClassNotFoundException: " + e.toString());
        } catch (NoSuchMethodException e2) {
            EasyLog.error(TAG, "NoSuchMethodException: " + e2.toString());
        } catch (IllegalAccessException e3) {
            EasyLog.error(TAG, "IllegalAccessException: " + e3.toString());
        } catch (InvocationTargetException e4) {
            // The target exception is logged instead of the wrapper, so the log shows what the
            // monitor itself threw.
            EasyLog.error(TAG, "InvocationTargetException: " + e4.getTargetException().toString());
        } catch (InstantiationException e5) {
            EasyLog.error(TAG, "InstantiationException: " + e5.toString());
        } catch (IllegalStateException e6) {
            EasyLog.error(TAG, "IllegalStateException: " + e6.toString());
        }
        EasyLog.debug(TAG, "registerInputEventHook end");
    }

    private static abstract class InstanceHolder {
        private static final InputEventHookManager instance = new InputEventHookManager();
        private InstanceHolder() {
        }
    }
}
