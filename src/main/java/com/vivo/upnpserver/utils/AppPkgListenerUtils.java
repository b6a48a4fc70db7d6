/*
 * Tracks which app holds the foreground by registering a process observer with the activity
 * manager through reflection. On S and later it registers an IVivoProcessObserver through
 * getService and registerVivoProcessObserver; earlier releases register an IProcessObserver
 * through ActivityManagerNative.getDefault. Both callbacks update currentPackage and may raise a
 * screen-status notice when a non-launcher app comes forward. While the cast state is 1, they also
 * time how long an app stays current, using pendingPackage and ReportConfig. Both paths share one
 * isRegistered flag, so registerProcessListener and unregisterProcessListener choose the path with
 * the same SDK test, and static package sets answer the full-screen and screen-off queries.
 */
package com.vivo.upnpserver.utils;

import android.app.ActivityManager;
import android.app.IProcessObserver;
import android.app.IVivoProcessObserver;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import config.ReportConfig;
import report.ReportManager2;
import screen.ScreenStatusNotifier;
import app.upnp.UpnpDeviceManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;

public class AppPkgListenerUtils {

    private static final String TAG = "AppPkgListenerUtils";

    /**
     * Set by getInstance; volatile, so a thread that reads it as non-null sees the constructed
     * object.
     */
    private static volatile AppPkgListenerUtils sInstance;

    private ActivityManager activityManager;
    private Context context;
    private Method getDefaultMethod;
    /**
     * Starts empty, so getCurrentPackage falls back to ActivityStackUtils until a callback stores
     * a package; either callback may also store null.
     */
    private String currentPackage = "";
    /**
     * Only the IVivoProcessObserver path writes this, so it stays -1 on releases before S.
     */
    private int currentPid = -1;
    /**
     * Shared by both registration paths: true only after a reflective register call has returned,
     * and cleared after a successful unregister or any caught failure.
     */
    private boolean isRegistered = false;

    // 进程状态监听
    private IProcessObserver processObserver = new IProcessObs() {
        // Legacy-path callback: the package comes from getProcessName(pid), which gives the
        // process name and may be null; a null is treated here as a non-launcher app.
        @Override
        @RequiresApi(api = 24)
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foreground) {
            if (foreground) {
                currentPackage = getProcessName(pid);
                if (!AppConstants.LAUNCHER_PACKAGE.equals(currentPackage)) {
                    sendAppMirrorGuideDialogEvent();
                }
            }

            // This test uses currentPackage, not the foreground flag, so a background event for
            // the app that is still current also passes. Example with cast state 1: app A comes
            // forward at t=1000, so pendingPackage=A and start=1000; at t=4000 A's activities go
            // to the background while currentPackage is still A, so 3000 ms is reported and
            // pendingPackage is cleared. An event for a different app in between replaces
            // pendingPackage and restarts the clock.
            if (!AppConstants.LAUNCHER_PACKAGE.equals(currentPackage) && !"com.vivo.upnpserver".equals(currentPackage) &&
                    ReportManager2.getCastState() == 1) {

                if (pendingPackage != null && pendingPackage.equals(currentPackage)) {
                    ReportConfig.switchEndTime = System.currentTimeMillis();
                    ReportManager2.reportAppCastTime(currentPackage, (ReportConfig.switchEndTime - ReportConfig.switchStartTime));
                    pendingPackage = null;
                } else {
                    pendingPackage = currentPackage;
                    ReportConfig.switchStartTime = System.currentTimeMillis();
                }
            }
        }

        @Override
        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {

        }

        @Override
        public void onProcessDied(int pid, int uid) {

        }
    };

    /**
     * Package whose timing is in progress, or null when none is; both observers share it together
     * with ReportConfig.switchStartTime.
     */
    private String pendingPackage = null;

    /**
     * Observer used on S and later; it receives the pid and package name directly, so no process
     * lookup is needed.
     */
    private IVivoProcessObserver vivoProcessObserver = new IVivoProcessObserver.Stub() {
        @Override
        public void onProcessCreated(int pid, int uid, String packageName, String processName) {

        }

        @Override
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities, String packageName, String processName, ComponentName cn) {
            Logger2.d(TAG, "onForegroundActivitiesChanged foregroundActivities : " + foregroundActivities + "  " + packageName);
            // currentPid and currentPackage change only on foreground events; a background event
            // leaves the last foreground app in place.
            if (foregroundActivities) {
                currentPid = pid;
                currentPackage = packageName;
                if (!AppConstants.LAUNCHER_PACKAGE.equals(currentPackage)) {
                    sendAppMirrorGuideDialogEvent();
                }
            }

            // A null package would break the equals calls below, so timing is skipped;
            // currentPackage may already hold that null.
            if (null == packageName)
                return;
            // Same timing as the legacy observer but keyed on the callback's packageName: a
            // foreground event and the next event for that same package, foreground or background,
            // bracket the reported time.
            if (!packageName.equals(AppConstants.LAUNCHER_PACKAGE) && !packageName.equals("com.vivo.upnpserver") &&
                    ReportManager2.getCastState() == 1) {

                if (pendingPackage != null && pendingPackage.equals(packageName)) {
                    ReportConfig.switchEndTime = System.currentTimeMillis();
                    ReportManager2.reportAppCastTime(packageName, (ReportConfig.switchEndTime - ReportConfig.switchStartTime));
                    pendingPackage = null;
                } else {
                    pendingPackage = packageName;
                    ReportConfig.switchStartTime = System.currentTimeMillis();
                }
            }
        }

        @Override
        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes, String packageName, String processName) {

        }

        @Override
        public void onProcessDied(int pid, int uid, String packageName, String processName) {

        }
    };



    /**
     * Base stub that gives every IProcessObserver callback an empty body, so processObserver
     * overrides only the one it needs.
     */
    class IProcessObs extends IProcessObserver.Stub {

        @Override
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) {
        }

        @Override
        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {

        }

        @Override
        public void onProcessDied(int pid, int uid) {

        }

        @Override
        public void onProcessStarted(int pid, int processUid, int packageUid, String packageName, String processName) {
        }
    }

    /**
     * isInScreenOffWhiteList answers true only for these packages, matched by exact string.
     */
    private static HashSet<String> screenOffWhiteList = new HashSet<String>() {
        {
            add("com.ss.android.article.video");
            add("tv.danmaku.bili");
            add("com.tencent.qqlive");
            add("com.sohu.sohuvideo");
            add("com.qiyi.video.lite");
            add("com.youku.phone");
            add("com.qiyi.video");
            add("com.duowan.kiwi");
            add("com.le123.ysdq");
            add("com.duowan.mobile");
            add("com.phoenix.read");
            add("com.hunantv.imgo.activity");
            add("com.baidu.haokan");
            add("com.cmcc.cmvideo");
            add("com.cctv.yangshipin.app.androidp");
            add("com.dz.hmjc");
            add("com.video.lizhi");

            add("com.kwai.thanos");
            add("com.babycloud.hanju");
            add("com.smart.app.jijia.new.LookWorldShortVideo");
            add("com.lokinfo.android.gamemarket.mmshow");
            add("com.fanqie.lizhi");
            add("com.baidu.hkvideo");
            add("com.kugou.fanxing");
            add("com.cssq.video");
            add("com.huajiao");
            add("com.meelive.ingkee");
            add("com.gzlok.gamemarket.yueai.show");
            add("com.huizheng.app.minesho");
            add("com.bokecc.dance");
            add("com.video.aiyou");
            add("com.baidu.video");
            add("com.letv.android.client");
            add("com.ninexiu.sixninexiu");
            add("com.ssports.mobile.video");
            add("cn.cntv");
            add("com.butterfly.jonson.live.miyue");
            add("cn.v6.xiuchang");
            add("com.smithereens.android.kan.huaxiu");
            add("com.memezhibo.android");
            add("com.sanmiao.sound");
            add("com.jz.xydj");
            add("com.fengbo.live");
        }
    };

    /**
     * Set used by isInFullScreenWhiteList; one entry is excluded at query time when
     * CommonUtils.isNexFoldAsPad() is true.
     */
    private static HashSet<String> fullScreenWhiteList = new HashSet<String>() {
        {
            add("com.qiyi.video");
            add("com.qiyi.video.lite");
            add("com.tencent.qqlive");
            add("com.youku.phone");
            add("com.ss.android.ugc.aweme");
            add("com.ss.android.ugc.aweme.lite");
            add("com.hunantv.imgo.activity");
            add("tv.danmaku.bili");
        }
    };

    // 特殊设备型号名单
    private static HashSet<String> specialDeviceModels = new HashSet<String>() {
        {
            // isSpecialDevice compares these exactly, case included, with
            // CommonUtils.getProductModel().
            add("PD2505");
            add("PD2520");
        }
    };

    /**
     * Keeps the context for later system-service and package lookups; nothing is registered until
     * registerProcessListener is called.
     */
    public AppPkgListenerUtils(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is stored; later calls return that instance and ignore their
     * argument.
     */
    public static AppPkgListenerUtils getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new AppPkgListenerUtils(context);
            return sInstance;
        }
        return sInstance;
    }

    /**
     * ByteLink (GardaLor) casting can run here: it goes over the vendor's cast-plus display.
     */
    public static boolean isGardaLorAvailable() {
        return CommonUtils.isCastPlusSupported();
    }

    /**
     * Douyin's PC mate code connects through ByteLink, so it needs it.
     */
    public static boolean isDouyinMateAvailable() {
        return isGardaLorAvailable();
    }

    public static boolean isSpecialDevice() {
        return specialDeviceModels.contains(CommonUtils.getProductModel());
    }

    /**
     * Pre-S path: fetches the activity manager proxy from ActivityManagerNative.getDefault and
     * calls registerProcessObserver on it by reflection. Any exception is logged and leaves
     * isRegistered false; if getDefault returns null, nothing changes.
     */
    private void registerAppSwitchListener() {
        Logger2.i(TAG, "registerAppSwitchListener");
        if (isRegistered) {
            Logger2.i(TAG, "registerVivoProcessListener success");
            return;
        }
        // Drops the cached manager, so getActivityManager fetches it again on its next use.
        activityManager = null;
        try {
            Class<?> activityManagerNative = Class.forName("android.app.ActivityManagerNative");
            Class<?> iActivityManager = Class.forName("android.app.IActivityManager");
            // The getDefault Method is cached in the field and reused by
            // unregisterAppSwitchListener.
            if (getDefaultMethod == null) {
                getDefaultMethod = activityManagerNative.getMethod("getDefault");
            }
            Object iAM = getDefaultMethod.invoke(activityManagerNative);
            if (null != iAM) {
                // The method is looked up on the IActivityManager interface and invoked on the
                // proxy, so it resolves in whatever class implements it.
                Method registerProcessObserver = iActivityManager.getMethod("registerProcessObserver", new Class[]{IProcessObserver.class});
                registerProcessObserver.invoke(iAM, processObserver);
                isRegistered = true;
            }
        } catch (Exception e) {
            Logger2.e(TAG, "bind failed");
            isRegistered = false;
        }
    }

    /**
     * S-and-later path: the service from getService gets registerVivoProcessObserver with the
     * observer and the flag 1. getDeclaredMethod searches only the service object's runtime class,
     * not its superclasses. Only the three reflection exceptions are caught; other runtime
     * exceptions reach the caller.
     */
    private void registerVivoProcessListener() {
        Logger2.i(TAG, "registerVivoProcessListener");
        if (isRegistered) {
            return;
        }
        ActivityManager am = getActivityManager();

        try {
            Method getService = am.getClass().getMethod("getService");
            Object mAM = getService.invoke(am.getClass());
            if (null != mAM) {
                Method regiterProcessObserver = mAM.getClass().getDeclaredMethod("registerVivoProcessObserver", IVivoProcessObserver.class, int.class);
                regiterProcessObserver.invoke(mAM, vivoProcessObserver, 1);
                isRegistered = true;
            }
        } catch (NoSuchMethodException e) {
            Logger2.e(TAG, "NoSuchMethodException:" + e);
            isRegistered = false;
        } catch (IllegalAccessException e) {
            Logger2.e(TAG, "IllegalAccessException:");
            isRegistered = false;
        } catch (InvocationTargetException e) {
            Logger2.e(TAG, "InvocationTargetException:");
            isRegistered = false;
        }
    }

    /**
     * Does nothing once CommonUtils reports the background guide as shown. Otherwise it notifies
     * status 1, but only while UpnpDeviceManager has a current device and cast-plus is supported.
     * It runs on each foreground event of a non-launcher app, so it can fire repeatedly.
     */
    private void sendAppMirrorGuideDialogEvent() {
        Logger2.d(TAG, "sendAppMirrorGuideDialogEvent");
        if (CommonUtils.isBackgroundGuideShown(context)) return;

        if(UpnpDeviceManager.getInstance().getCurrentDevice() != null
                && CommonUtils.isCastPlusSupported()) {
            Logger2.d(TAG, "sendAppMirrorGuideDialogEvent ok");
            ScreenStatusNotifier.getInstance().notifyStatus(1);
        }
    }

    /**
     * Mirrors registerAppSwitchListener and must pass the same processObserver instance that was
     * registered. A caught failure clears isRegistered, while a null getDefault result leaves it
     * set.
     */
    private void unregisterAppSwitchListener() {
        Logger2.i(TAG, "unregisterAppSwitchListener");
        if (!isRegistered)
            return;
        try {
            Class<?> activityManagerNative = Class.forName("android.app.ActivityManagerNative");
            Class<?> iActivityManager = Class.forName("android.app.IActivityManager");
            if (getDefaultMethod == null) {
                getDefaultMethod = activityManagerNative.getMethod("getDefault");
            }
            Object iAM = getDefaultMethod.invoke(activityManagerNative);
            if (null != iAM) {
                Method unregisterProcessObserver = iActivityManager.getMethod("unregisterProcessObserver", new Class[]{IProcessObserver.class});
                unregisterProcessObserver.invoke(iAM, processObserver);
                isRegistered = false;
            }
        } catch (Exception e) {
            Logger2.e(TAG, "unregisterAppSwitchListener: e " + e.toString());
            isRegistered = false;
        }
    }

    /**
     * Mirrors registerVivoProcessListener with the same vivoProcessObserver object; the unregister
     * method takes only the observer, with no flag.
     */
    private void unregisterVivoProcessListener() {
        Logger2.i(TAG, "unregisterVivoProcessListener");
        if (!isRegistered) {
            return;
        }
        ActivityManager am = getActivityManager();
        try {
            Object mAM = am.getClass().getMethod("getService").invoke(am.getClass());
            if (null != mAM) {
                mAM.getClass().getDeclaredMethod("unregisterVivoProcessObserver", IVivoProcessObserver.class).invoke(mAM, vivoProcessObserver);
                isRegistered = false;
            }
        } catch (NoSuchMethodException e) {
            Logger2.e(TAG, "NoSuchMethodException:" + e.toString());
            isRegistered = false;
        } catch (IllegalAccessException e) {
            Logger2.e(TAG, "IllegalAccessException:" + e.toString());
            isRegistered = false;
        } catch (InvocationTargetException e) {
            Logger2.e(TAG, "InvocationTargetException:" + e.toString());
            isRegistered = false;
        }
    }

    /**
     * Fetched lazily and cached; registerAppSwitchListener resets the cache to null.
     */
    private ActivityManager getActivityManager() {
        if (activityManager == null) {
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        return activityManager;
    }

    /**
     * 当前最上方应用包名
     *
     * @return 包名
     */
    /** The first package of the uid, or null when the uid has none. */
    public String getPackageNameById(int uid) {
        // When several packages share the uid, the answer is whichever one the package manager
        // lists first.
        String[] packages = context.getPackageManager().getPackagesForUid(uid);
        return packages == null || packages.length == 0 ? null : packages[0];
    }

    /**
     * Alias of getCurrentPackage, with the same fallback and caching.
     */
    public String getCurrentPackageName() {
        return getCurrentPackage();
    }

    /**
     * Returns the package the observers stored. When that is null or empty, it asks
     * ActivityStackUtils and caches the answer, so an empty answer from there triggers the lookup
     * again next time.
     */
    public String getCurrentPackage() {
        Logger2.d(TAG, "getCurrentPackage mCurrentPackage : " + currentPackage);
        if (TextUtils.isEmpty(currentPackage)) {
            currentPackage = ActivityStackUtils.getTopPackageName(context);
        }
        return currentPackage;
    }

    /**
     * 当前前台application的pid
     *
     * @return pid
     */
    public int getCurrentPid() {
        return currentPid;
    }


    /**
     * 获取进程的包名
     *
     * @return 进程包名
     */
    public String getProcessName(int pid) {
        // Scans the running processes for the pid and returns its process name, which for an app's
        // default main process equals the package name. Returns null when the manager, the list or
        // a matching pid is missing.
        ActivityManager am = getActivityManager();
        if (null == am) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> activityList = am.getRunningAppProcesses();
        if (activityList == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appInfo : activityList) {
            if (appInfo.pid == pid) {
                return appInfo.processName;
            }
        }
        return null;
    }


    /**
     * 获取最上方应用是否在全屏白名单内
     *
     * @return true/false
     */
    public boolean isInFullScreenWhiteList() {
        // Unlike isInScreenOffWhiteList, this asks ActivityStackUtils on every call instead of
        // using the observer's cached package.
        String packageName = ActivityStackUtils.getTopPackageName(context);
        Logger2.d(TAG, "isInFullScreenWhiteList packageName : " + packageName);
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // A package listed in fullScreenWhiteList is treated as not listed when
        // CommonUtils.isNexFoldAsPad() is true.
        if ("com.tencent.qqlive".equals(packageName) && CommonUtils.isNexFoldAsPad()) {
            return false;
        }
        return fullScreenWhiteList.contains(packageName);
    }

    /**
     * 获取最上方应用是否在息屏白名单内
     *
     * @return true/false
     */
    public boolean isInScreenOffWhiteList() {
        // Uses the observer-tracked package and falls back to ActivityStackUtils only when none is
        // stored.
        String packageName = getCurrentPackage();
        Logger2.d(TAG, "isInScreenOffWhiteList packageName : " + packageName);
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        return screenOffWhiteList.contains(packageName);
    }

    public void registerProcessListener() {
        // The same S test in unregisterProcessListener keeps register and unregister on one path,
        // which matters because both paths share isRegistered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            registerVivoProcessListener();
        } else {
            registerAppSwitchListener();
        }
    }

    public void unregisterProcessListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            unregisterVivoProcessListener();
        } else {
            unregisterAppSwitchListener();
        }
    }
}
