/*
 * Tracks which app holds the foreground on the phone and reports whether the launcher is in front
 * to the connected sink. registerAppSwitchListener stores the context and starts a multitask
 * callback. It then tries to register the vendor process observer by reflection on the
 * ActivityManager service, and falls back to the standard process observer through
 * ActivityManagerNative only if that fails. Both observers feed onForegroundChanged, which may
 * leave the background screen and sends a PhoneConfigInfo as JSON text or as a binary event.
 * vivoListenerRegistered records which observer was registered, so unregisterAppSwitchListener
 * removes the matching one.
 */
package com.vivo.castsdk.common.utils;

import android.app.ActivityManager;
import android.app.IProcessObserver;
import android.app.IVivoProcessObserver;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.castmodule.MultiTaskCallbackProxy;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.castsdk.sdk.common.gson.PhoneConfigInfo;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.castsdk.source.PCShareManager;
import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class AppSwitchUtils {
    private static final String TAG = "AppSwitchUtils";
    /**
     * Compared with each reported foreground package to decide whether the launcher came forward;
     * it is a public, non-final static, so other code can change it.
     */
    public static String LAUNCHER_PACKAGE = "com.bbk.launcher2";
    /**
     * Filled lazily from the stored context by getActivityManager, so it stays null until
     * registerAppSwitchListener has supplied a context.
     */
    private ActivityManager activityManager;
    private Context context;
    private MultiTaskCallbackProxy connectionController;
    /**
     * Set true only after the reflective vendor registration succeeds; it picks which unregister
     * path runs.
     */
    private boolean vivoListenerRegistered = false;

    /**
     * Class loading of the holder creates the singleton on the first getInstance call.
     */
    private static abstract class SingletonHolder{
        private final static AppSwitchUtils INSTANCE = new AppSwitchUtils();
    }

    /**
     * Standard observer, registered only when the vendor observer could not be. It receives just a
     * pid, so the package name must be looked up.
     */
    private IProcessObserver processObserver = new IProcessObserver.Stub() {
        @Override
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) {
            // Null when the process is no longer listed or no context is stored;
            // onForegroundChanged then drops the event.
            String packageName = getForegroundPackageName(pid);

            onForegroundChanged(pid, uid, foregroundActivities, packageName);
        }

        @Override
        public void onForegroundServicesChanged(int pid, int uid, int foregroundServiceTypes) {
        }

        @Override
        public void onProcessDied(int pid, int uid) {
        }

        @Override
        public void onProcessStarted(int pid, int processUid, int packageUid, String packageName,
                String processName) {
        }
    };

    public static AppSwitchUtils getInstance() {
        return AppSwitchUtils.SingletonHolder.INSTANCE;
    }

    /**
     * Vendor observer; it receives the package name directly, so no process lookup is needed.
     */
    private IVivoProcessObserver vivoProcessObserver = new IVivoProcessObserver.Stub() {
        @Override
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities, String componentPackageName, String componentProcessName, ComponentName activity) {
            onForegroundChanged(pid, uid, foregroundActivities, componentPackageName);
        }

        @Override
        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes, String componentPackageName, String componentProcessName) {
        }

        @Override
        public void onProcessCreated(int pid, int uid, String componentPackageName, String componentProcessName) {
        }

        @Override
        public void onProcessDied(int pid, int uid, String componentPackageName, String componentProcessName) {
        }
    };

    /**
     * 注册vivo进程监听器
     */
    private void registerVivoProcessListener() {
        ActivityManager am = getActivityManager();
        if (am == null) {
            EasyLog.error(TAG, "registerVivoProcessListener ActivityManager is null.");
            return;
        }
        try {
            java.lang.reflect.Method getService = am.getClass().getMethod("getService");
            // ActivityManager.getService is static, so the receiver passed to invoke is ignored.
            Object iam = getService.invoke(am.getClass());
            if (iam != null) {
                java.lang.reflect.Method registerVivoProcessObserver =
                        iam.getClass().getDeclaredMethod("registerVivoProcessObserver", new Class[]{IVivoProcessObserver.class, int.class});
                registerVivoProcessObserver.invoke(iam, new Object[]{vivoProcessObserver, new Integer(1)});
                vivoListenerRegistered = true;
            }
            // Returning here skips the reset below, so success keeps the flag true; if the service
            // is null, the flag keeps its earlier value.
            return;
        } catch (NoSuchMethodException no) {
            EasyLog.errorParts(TAG, "NoSuchMethodException:", no.getMessage());
        } catch (IllegalAccessException e) {
            EasyLog.errorParts(TAG, "IllegalAccessException:", e.getMessage());
        } catch (InvocationTargetException ie) {
            EasyLog.errorParts(TAG, "InvocationTargetException:", ie.getMessage());
        }
        // Reached only through one of the three caught exceptions; any other runtime exception
        // propagates to the caller.
        vivoListenerRegistered = false;
    }

    /**
     * 注销vivo进程监听器
     */
    private void unregisterVivoProcessListener() {
        ActivityManager am = getActivityManager();
        if (am == null) {
            EasyLog.error(TAG, "unregisterVivoProcessListener ActivityManager is null.");
            return;
        }

        try {
            java.lang.reflect.Method getService = am.getClass().getMethod("getService");
            Object iam = getService.invoke(am.getClass());
            if (iam != null) {
                java.lang.reflect.Method unregisterVivoProcessObserver =
                        iam.getClass().getDeclaredMethod("unregisterVivoProcessObserver", new Class[]{IVivoProcessObserver.class});
                unregisterVivoProcessObserver.invoke(iam, new Object[]{vivoProcessObserver});
            }
        } catch (NoSuchMethodException no) {
            EasyLog.errorParts(TAG, "NoSuchMethodException:", no.getMessage());
        } catch (IllegalAccessException e) {
            EasyLog.errorParts(TAG, "IllegalAccessException:", e.getMessage());
        } catch (InvocationTargetException ie) {
            EasyLog.errorParts(TAG, "InvocationTargetException:", ie.getMessage());
        }
    }

    /**
     * Stops the multitask callback, then removes whichever process observer registration actually
     * installed.
     */
    public void unregisterAppSwitchListener() {
        if (connectionController != null) {
            connectionController.unregisterMultiTaskCallback();
        }
        if (vivoListenerRegistered) {
            EasyLog.info(TAG, "unregisterVivoProcessListener");
            unregisterVivoProcessListener();
            // Returns early because the standard observer was never registered when the vendor one
            // succeeded.
            return;
        }

        try {
            // Fallback path; any failure, including a missing class, is logged and swallowed.
            Class actManager = Class.forName("android.app.ActivityManagerNative");
            Class iactManager = Class.forName("android.app.IActivityManager");
            Method getDefault = actManager.getMethod("getDefault");
            Object objinststance = getDefault.invoke(actManager);

            if (objinststance != null) {
                Method method = iactManager.getMethod("unregisterProcessObserver", new Class[]{IProcessObserver.class});
                method.invoke(objinststance, new Object[]{processObserver});
            }
        } catch (Exception ex) {
            EasyLog.error(TAG, "unregisterAppSwitchListener: e " + ex);
        }
    }

    private void onForegroundChanged(int pid, int uid, boolean foregroundActivities, String packageName) {
        if (packageName == null) {
            EasyLog.debug(TAG, "onForegroundActivitiesChanged packageName is null.");
            return;
        }
        // Any foreground change, from any package, leaves the background screen while one is shown
        // and no task start is flagged; this runs before the launcher check.
        if (DisplayInfoManager.getInstance().isDisplayBackgroundScreen() && !DisplayInfoManager.getInstance().ismTaskStartFlag()) {
            PCShareManager.getRegisteredInstance().exitBackgroundScreen();
        }
        EasyLog.info(TAG, "onForegroundActivitiesChanged: packageName:" + packageName + ", foreground:" + foregroundActivities
                + ",pid" + pid + ",uid" + uid);
        // Traced cases: launcher gains foreground → PhoneConfigInfo(true); launcher loses it →
        // PhoneConfigInfo(false); another app gains foreground → PhoneConfigInfo(false); another
        // app losing foreground sends nothing. When isAdaptPadOS2 is true, nothing is sent in any
        // case.
        if (TextUtils.equals(packageName, LAUNCHER_PACKAGE)) {
            if (!CastContextProvider.getInstance().isAdaptPadOS2()) {
                // The older protocol sends a text prefix plus Gson JSON; the newer one sends the
                // object as a binary event.
                if (!CastContextProvider.getInstance().isNewMsgCmd()) {
                    CastSource.getInstance().sendTextMessageToSink("PHONE_TO_PC_UPLOAD_IS_LAUNCHER:"
                            + new Gson().toJson(new PhoneConfigInfo(foregroundActivities)));
                } else {
                    CastSource.getInstance().sendBinaryEventToSink(new PhoneConfigInfo(foregroundActivities));
                }
            }
        } else if (foregroundActivities && !CastContextProvider.getInstance().isAdaptPadOS2()) {
            if (!CastContextProvider.getInstance().isNewMsgCmd()) {
                CastSource.getInstance().sendTextMessageToSink("PHONE_TO_PC_UPLOAD_IS_LAUNCHER:"
                        + new Gson().toJson(new PhoneConfigInfo(false)));
            } else {
                CastSource.getInstance().sendBinaryEventToSink(new PhoneConfigInfo(false));
            }
        }
        EasyLog.info(TAG, "onForegroundActivitiesChanged: current:" + packageName);
    }

    /**
     * Rejects a missing context and uid ≤ 0. A uid shared by several packages reports only the
     * first one returned.
     */
    private String getPackageNameByUid(int uid) {
        if (context == null || uid <= 0) {
            return null;
        }
        String[] packages = context.getPackageManager().getPackagesForUid(uid);
        if (packages != null && packages.length > 0) {
            return packages[0];
        }
        return null;
    }

    private ActivityManager getActivityManager() {
        if (activityManager == null && context != null) {
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        return activityManager;
    }

    /**
     * Scans the running process list linearly for the pid and maps that process's uid to a
     * package; null when no manager or no match is found.
     */
    public String getForegroundPackageName(int pid) {
        ActivityManager am = getActivityManager();
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            if (list != null) {
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    if (info.pid == pid) {
                        return getPackageNameByUid(info.uid);
                    }
                }
            }
        }
        return null;
    }

    /**
     * The context must be stored before registerVivoProcessListener runs, because
     * getActivityManager depends on it.
     */
    public void registerAppSwitchListener(Context context) {
        this.context = context;
        connectionController = new MultiTaskCallbackProxy(context);
        connectionController.registerMultiTaskCallback();
        registerVivoProcessListener();
        if (vivoListenerRegistered) {
            EasyLog.info(TAG, "registerVivoProcessListener success");
            return;
        }
        // Drops the cached manager so later lookups fetch it again from the stored context.
        activityManager = null;
        try {
            Class actManager = Class.forName("android.app.ActivityManagerNative");
            Class iactManager = Class.forName("android.app.IActivityManager");
            Method getDefault = actManager.getMethod("getDefault");
            Object objinststance = getDefault.invoke(actManager);

            if (objinststance != null) {
                Method method = iactManager.getMethod("registerProcessObserver", new Class[]{IProcessObserver.class});
                method.invoke(objinststance, new Object[]{processObserver});
            }
        } catch (Exception ex) {
            // On failure no process observer is active; only the multitask callback remains
            // registered.
            EasyLog.error(TAG, "bind failed");
        }
    }
}
