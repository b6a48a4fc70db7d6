/*
 * Registers a multi-task callback with the system activity task manager through reflection and
 * forwards the foreground package to the sink. invokeMethod looks up a method by name and argument
 * count on the service object and caches it. registerMultiTaskCallback and
 * unregisterMultiTaskCallback each pass the callback's binder. Events with an accepted state
 * report the first task's base activity package to DisplayInfoManager.
 */
package com.vivo.castmodule;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.IActivityTaskManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public final class MultiTaskCallbackProxy {
    private static final String TAG = "VivoMultiTaskSystemServicesProxy";
    private final Context appContext;
    private HashMap methodCache;
    /**
     * Only states 1000, 600 and 630 are handled. Nothing is sent when the "all_tasks" list is
     * missing or empty, or when the first task has no base activity.
     */
    private MultiTaskCallback taskCallback = new MultiTaskCallback.Stub() {
        @Override
        public void onEvent(int state, Bundle bundle) {
            if (state != 1000 && state != 600 && state != 630) {
                return;
            }
            ArrayList<ActivityManager.RunningTaskInfo> taskInfoList = bundle.getParcelableArrayList("all_tasks");
            if (taskInfoList == null || taskInfoList.isEmpty()) {
                return;
            }
            ComponentName componentName = taskInfoList.get(0).baseActivity;
            if (componentName != null) {
                String packageName = componentName.getPackageName();
                EasyLog.info(MultiTaskCallbackProxy.TAG, "onMultiTaskStateChanged:", state, "  packageName：", packageName);
                DisplayInfoManager.getInstance().toSinkUpdatePackageName(0, packageName, true);
            }
        }
    };
    /**
     * Obtained once in the constructor. A null service makes invokeMethod return null, so both
     * register calls then return false.
     */
    IActivityTaskManager taskManager;

    public MultiTaskCallbackProxy(Context context) {
        Context appContext = context.getApplicationContext();
        this.appContext = appContext;
        this.taskManager = ActivityTaskManager.getService();
        this.methodCache = new HashMap();
    }

    /**
     * Invokes a method by name via reflection, caching the resolved method.
     */
    private Object invokeMethod(Object object, String methodName, Object... args) {
        if (object == null) {
            return null;
        }
        Object result = null;
        // The cache is keyed by name alone, so a later call with the same name reuses the first
        // method found even if its argument count differs.
        Method method = (Method) this.methodCache.get(methodName);
        if (method != null) {
            try {
                result = method.invoke(object, args);
            } catch (Exception e) {
                EasyLog.warn(TAG, "Invoke method:" + methodName + " fail." + e);
            }
        } else {
            try {
                // Searches only methods declared on the object's runtime class, not inherited
                // ones, and takes the first with a matching name and parameter count; parameter
                // types are not compared.
                Method[] methods = object.getClass().getDeclaredMethods();
                int length = methods.length;
                int i = 0;
                while (true) {
                    if (i < length) {
                        Method m = methods[i];
                        if (m == null || !m.getName().equals(methodName) || m.getParameterCount() != args.length) {
                            i++;
                        } else {
                            method = m;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (method == null) {
                    // Routes the not-found case into the same catch, so a miss is logged and null
                    // is returned.
                    throw new NoSuchMethodException();
                }
                this.methodCache.put(methodName, method);
                result = method.invoke(object, args);
            } catch (Exception e) {
                // Lookup and invocation failures are logged and yield null; nothing is cached when
                // no method matched.
                EasyLog.warn(TAG, "Reflect method:" + methodName + " fail." + e);
            }
        }
        return result;
    }

    public boolean unregisterMultiTaskCallback() {
        // Returns false when reflection fails or the call returns null; otherwise it returns the
        // method's Boolean result.
        Object invokeMethod = invokeMethod(this.taskManager, "unregisterVivoMultiTaskCallback", this.taskCallback.asBinder());
        if (invokeMethod != null) {
            return ((Boolean) invokeMethod).booleanValue();
        }
        return false;
    }

    public boolean registerMultiTaskCallback() {
        Object invokeMethod = invokeMethod(this.taskManager, "registerVivoMultiTaskCallback", this.taskCallback.asBinder());
        if (invokeMethod != null) {
            return ((Boolean) invokeMethod).booleanValue();
        }
        return false;
    }
}
