/*
 * Tracks whether a background cast should keep its display awake, and tells the input proxy
 * handler to wake or sleep when that flag flips. startBackgroundScreenOperation first rejects a
 * current DlnaDevice or VivoCastDevice. It then starts one wake source chosen by API level: a
 * broadcast receiver on 30, the VideoPlayCheck poll on 31 and 32, or the system-event and drag
 * monitors on 29 and above 32. Only if that start succeeded does it hook platform input monitoring
 * through reflection and a dynamic proxy. The monitor callbacks and VideoPlayCheck feed
 * dealWakeChangeEvent, and stopBackgroundScreenOperation undoes both steps after forcing the wake
 * flag to false.
 */
package app.presentation;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.inputmethod.CursorAnchorInfo;

import androidx.annotation.NonNull;

import com.vivo.sdk.vivocastsdk.monitor.DragMonitor;
import com.vivo.sdk.vivocastsdk.monitor.MonitorManager;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.bgcast.Android11WakeLockReceiver;
import com.vivo.upnpserver.utils.AppPkgListenerUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.UpnpUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import app.cast.DocumentPushBiz;
import app.renderer.DlnaDevice;
import app.renderer.VivoCastDevice;
import app.upnp.UpnpDeviceManager;
import callback.DragMonitorCallback;
import callback.SystemEventCallback;
import zallerio.FrameInterpolator;
import input.InputEventProxyHandler;
import report.ReportManager2;

public class BackgroundWakeLockManager {
    private static final String TAG = "BackgroundWakeLockManager";
    /**
     * Created on first getInstance, which is synchronized, so only one instance is ever built.
     */
    private static volatile BackgroundWakeLockManager instance = null;
    private Context context;
    /**
     * True while a wake source started by startWakeLockMirror is running. It makes repeated starts
     * and stops no-ops, and it gates whether the input hook is registered.
     */
    private boolean wakeLockRegistered = false;
    /**
     * Current wake state, written only by dealWakeChangeEvent. notifyDisplayStateChanged reads it
     * to decide whether a bright-screen event may wake input.
     */
    private boolean wakeLockActive = false;
    /**
     * Drag callback started alongside systemEventMonitor on API 29 and above 32. Only customAction
     * and notifyTaskSecure act. The rest only log, the drop query always returns false, and
     * asBinder returns null.
     */
    private DragMonitor dragMonitor = new DragMonitor<>(new DragMonitorCallback() {

        /**
         * 设备自定义事件回调
         *
         * @param bundle 自定义事件参数
         */
        @Override
        public void customAction(Bundle bundle) {
            Logger2.debug(TAG, "mDragMonitor customAction");
            handleCustomAction(bundle);
        }

        /**
         * 设备安全模式回调
         *
         * @param b 是否是安全模式
         */
        @Override
        public void notifyTaskSecure(boolean b) {
            Logger2.debug(TAG, "mDragMonitor notifyTaskSecure b : " + b);
            checkVivoVideoWakeLock();
        }

        @Override
        public boolean notifyShouldHandleDrop(int i, int i1, ClipData clipData, boolean b, String s) {
            Logger2.debug(TAG, "notifyShouldHandleDrop");
            return false;
        }

        @Override
        public void notifyShouldHandleDrop(int i, int i1, ClipData clipData, boolean b) {
            Logger2.debug(TAG, "notifyShouldHandleDrop");
        }

        @Override
        public void notifyDragState(int flags, int touchOffX, int touchOffY, ClipData data) {
            Logger2.debug(TAG, "notifyDragState");
        }

        @Override
        public void notifyDragStartedFromRemote(float touchX, float touchY, ClipData data) {
            Logger2.debug(TAG, "notifyDragStartedFromRemote");
        }

        @Override
        public void notifyDragResult(int needImageProcess, boolean mDragResult, String realPkg) {
            Logger2.debug(TAG, "notifyDragResult");
        }

        @Override
        public void notifyPrimaryClip(ClipData data) {
            Logger2.debug(TAG, "notifyPrimaryClip");
        }

        @Override
        public void notifyClientReady(boolean clientReady) {
            Logger2.debug(TAG, "notifyClientReady");
        }

        @Override
        public void notifyCursorAnchorInfo(CursorAnchorInfo info) {
            Logger2.debug(TAG, "notifyCursorAnchorInfo");
        }

        @Override
        public void notifyInterceptMotionEventInForceBrightnessOffState(MotionEvent event) {
            Logger2.debug(TAG, "notifyInterceptMotionEventInForceBrightnessOffState");
        }

        @Override
        public void notifyForceBrightnessOffStateChanged(boolean changed) {
            Logger2.debug(TAG, "notifyForceBrightnessOffStateChanged");
        }

        @Override
        public void notifyPwdMode(boolean pwdMode) {
            Logger2.debug(TAG, "notifyPwdMode");
        }

        @Override
        public void notifyDropStartedFromRemote(int dropX, int dropY, ClipData data) {
            Logger2.debug(TAG, "notifyDropStartedFromRemote");
        }


        @Override
        public IBinder asBinder() {
            return null;
        }
    });
    /**
     * Holds the boolean returned by the reflective register call, so a failed or refused
     * registration leaves it false and the next start tries again.
     */
    private boolean inputRegistered = false;
    private Android11WakeLockReceiver wakeLockReceiver;
    private InputEventProxyHandler inputProxyHandler;
    /**
     * The reflectively built input monitor, kept so unregisterInputEventHook calls
     * unRegisterInputMoniter on the same object that was registered.
     */
    private Object monitorUtil;

    /**
     * Started and stopped together with dragMonitor, in the same API-level branches of
     * start/stopWakeLockMirror.
     */
    private final PresentationEventMonitor systemEventMonitor = new PresentationEventMonitor(new SystemEventCallback() {

        @Override
        public void notifyTaskSecure(boolean isSecure) {
            Logger2.debug(TAG, "mSystemEventMonitor notifyTaskSecure b : " + isSecure);
            checkVivoVideoWakeLock();
        }

        @Override
        public void notifyPwdMode(boolean pwdMode) {
            Logger2.debug(TAG, "notifyMode : " + pwdMode);
        }

        @Override
        public void notifyDisplayStateChanged(boolean isNeedBrightScreen) {
            Logger2.debug(TAG, "notifyDisplayStateChanged : " + isNeedBrightScreen);
            // A bright-screen event wakes input only while the wake lock is held. A dark event
            // always puts input to sleep. Neither path changes wakeLockActive, so the next
            // dealWakeChangeEvent still compares against the old flag.
            if (isNeedBrightScreen) {
                if (wakeLockActive && inputProxyHandler != null) {
                    inputProxyHandler.onWake();
                }
            } else {
                if (inputProxyHandler != null) {
                    inputProxyHandler.onSleep();
                }
            }
        }

        @Override
        public void notifyScreenWakelock(boolean wakelock) {
            Logger2.debug(TAG, "notifyScreenWakelock : " + wakelock);
            dealWakeChangeEvent(wakelock);
        }

        @Override
        public void customAction(Bundle bundle) {
            Logger2.debug(TAG, "mSystemEventMonitor customAction ");
            handleCustomAction(bundle);
        }

        @Override
        public void notifySnapshots() {
            Logger2.debug(TAG, "notifySnapshots  ");
        }

        @Override
        public void onWakeTimeout(long timeout) {
        }

        @Override
        public void onTransitionEvent(int i, int i1, int i2, int i3, int i4, Bundle transitionExtra) {

        }

        @Override
        public void notifyPowerModeChanged(boolean isNeedBrightScreen) {
            Logger2.debug(TAG, "notifyPowerModeChanged : " + isNeedBrightScreen);
        }
    });

    /**
     * Takes its context from UpnpApplication rather than from callers. Every later receiver,
     * settings and tip call uses it.
     */
    private BackgroundWakeLockManager() {
        Logger2.debug(TAG, "init");
        context = UpnpApplication.getInstance();
    }

    /**
     * Can only set the wake state to true, and only while one fixed package is in the foreground.
     * With any other foreground package the current state is left as it is.
     */
    private void checkVivoVideoWakeLock() {
        Logger2.debug(TAG, "checkVivoVideoWakeLock");
        // 该视频应用在前台时wakelock置为true
        String currentPackage = AppPkgListenerUtils.getInstance(context).getCurrentPackageName();
        if (TextUtils.equals("com.kaixinkan.ugc.video", currentPackage)) {
            dealWakeChangeEvent(true);
        }
    }

    private void handleCustomAction(Bundle bundle) {

        // Missing keys read as -1. For custom_key that selects the branch that reads screen_wake.
        int callbackType = bundle.getInt("callback_type", -1);
        int customKey = bundle.getInt("custom_key", -1);
        Logger2.debug(TAG, "customAction customKey:" + customKey + " callbackType " + callbackType);
        // Callback types 6 and 8 run the loading-tip toggle whatever custom_key holds, before the
        // key-specific branch runs.
        if (callbackType == 6 || callbackType == 8) {
            removeBgCastLoading();
        }
        if (customKey == 1) {
            Logger2.debug(TAG, " vivo custom keyguard ");
        } else if (customKey == 2) {
            dealWakeChangeEvent(bundle.getBoolean("screen_wake"));
        } else if (customKey == -1) {

            // Key absent: from API 35 up nothing more happens. Below 35, screen_wake sets the wake
            // state unless the bundle carries a startup_activity component.
            if (Build.VERSION.SDK_INT >= 35) {
                return;
            }
            ComponentName componentName = null;
            // A startup_activity of another Parcelable type throws ClassCastException. It is
            // logged and componentName stays null, so screen_wake still applies.
            try {
                componentName = bundle.getParcelable("startup_activity");
            } catch (ClassCastException e) {
                Logger2.debug(TAG, "ClassCastException error : " + e.getMessage());
            }

            if (componentName == null) {
                // getBoolean defaults to false, so a bundle without screen_wake releases the wake
                // state.
                boolean b = bundle.getBoolean("screen_wake");
                dealWakeChangeEvent(b);
            } else {
                Logger2.debug(TAG, "customActionBundle parcelable is not null ,so ignore");
            }

        } else if (customKey == 3) {
            Logger2.debug(TAG, " VIVO_CUSTOM_ACTION_SURFACE ");

        } else if (customKey == 4) {
            // Runs the toggle first. On a fold device treated as a pad, it then also removes the
            // tips unconditionally while the frame thread is alive.
            removeBgCastLoading();
            if (UpnpUtils.isNexFoldAsPad()) {
                removeBgCastLoadingByFold();
            }

        } else {
            Logger2.debug(TAG, " no match customKey ");
        }
    }


    public static synchronized BackgroundWakeLockManager getInstance() {
        if (instance == null) {
            instance = new BackgroundWakeLockManager();
        }
        return instance;
    }

    /**
     * Toggle state for removeBgCastLoading. It persists across calls and is reset only by that
     * method.
     */
    private boolean loadingShown;

    private void initMediaManager() {
        Logger2.debug(TAG, "initMediaManager");
        VideoPlayCheck.getInstance().startVideoPlayCheck();
    }

    /**
     * Asks a platform system service, through reflection, whether it supports the
     * settings_provider feature. A missing service gives false. Any exception, including a null
     * result being unboxed, is logged and also gives false.
     */
    private boolean isFeatureSupported(Context context) {
        boolean isFeatureSupport = false;
        try {
            Object vivoCastServiceInstance = context.getSystemService("vivo_cast_service");
            if (vivoCastServiceInstance == null) {
                return false;
            }
            Method isFeatureSupportFun = vivoCastServiceInstance.getClass().getDeclaredMethod("isFeatureSupport", String.class);
            if (isFeatureSupportFun != null) {
                isFeatureSupport = (boolean) isFeatureSupportFun.invoke(vivoCastServiceInstance, "settings_provider");
            }
        } catch (Exception e) {
            Logger2.e(TAG, " isFeatureSupport " + e.toString());
        }
        Logger2.debug(TAG, " isFeatureSupport " + isFeatureSupport);
        return isFeatureSupport;
    }

    @SuppressLint("WrongConstant")
    private void notifySettingsChange(@NonNull Context context, @NonNull Uri uri) {
        // Notifies observers of the setting's URI with one flags value from API 30 up and another
        // below it. No observer argument is passed.
        if (Build.VERSION.SDK_INT >= 30) {
            context.getApplicationContext().getContentResolver().notifyChange(uri, null, 32768);
        } else {
            context.getApplicationContext().getContentResolver().notifyChange(uri, null, 1);
        }
    }

    /**
     * Returns at once if already registered. Otherwise it loads the monitor class and its nested
     * listener interface by name, and builds a dynamic proxy for that interface that routes every
     * listener call to inputProxyHandler. It then constructs the monitor with the context and
     * registers the proxy. Any listed reflective failure is logged and leaves inputRegistered
     * false.
     */
    private void registerInputEventHook(Context context) {
        Logger2.debug(TAG, "registerInputEventHook begin mIsInputRegister : " + inputRegistered);
        if (inputRegistered) {
            Logger2.i(TAG, "MonitorInputListener has registered.");
            return;
        }
        try {
            Class<?> inputMonitorUtil = Class.forName("vivo.util.FtInputMonitorUtil");// 返回Class对象 反射机制使用的类对象
            Class<?> monitorInputListener = Class.forName("vivo.util.FtInputMonitorUtil$MonitorInputListener");// 返回Class对象 反射机制使用的类对象
            Constructor<?> constructor = inputMonitorUtil.getConstructor(Context.class);
            Method registerInputMoniter = inputMonitorUtil.getDeclaredMethod("registerInputMoniter", monitorInputListener);
            // Created once and reused across retries until unregisterInputEventHook releases it
            // and sets it to null.
            if (inputProxyHandler == null) {
                inputProxyHandler = new InputEventProxyHandler(context);
            }
            Object onInputListener = Proxy.newProxyInstance(
                    monitorInputListener.getClassLoader(),
                    new Class<?>[]{monitorInputListener}, inputProxyHandler);
            // Kept for unregisterInputEventHook, which must call unRegisterInputMoniter on this
            // same object.
            Object instance = constructor.newInstance(context);
            monitorUtil = instance;
            inputRegistered = (boolean) registerInputMoniter.invoke(instance, onInputListener);
            Logger2.i(TAG, "registerInputEventHook result:" + inputRegistered);
        } catch (ClassNotFoundException e) {
            Logger2.e(TAG, "ClassNotFoundException: " + e.toString());
        } catch (NoSuchMethodException e) {
            Logger2.e(TAG, "NoSuchMethodException: " + e.toString());
        } catch (IllegalAccessException e) {
            Logger2.e(TAG, "IllegalAccessException: " + e.toString());
        } catch (InvocationTargetException e) {
            Logger2.e(TAG, "InvocationTargetException: " + e.getTargetException().toString());
        } catch (InstantiationException e) {
            Logger2.e(TAG, "InstantiationException: " + e.toString());
        } catch (IllegalStateException e) {
            Logger2.e(TAG, "IllegalStateException: " + e.toString());
        }
        Logger2.debug(TAG, "registerInputEventHook end");
    }

    /**
     * Only broadcasts from senders holding STOP_APP_SWITCHES are delivered, and a null handler
     * runs onReceive on the main thread. The receiver is kept so stopWakeLockMirror can unregister
     * it in its matching API-30 branch.
     */
    private void registerWakeLockReceiver() {
        Logger2.debug(TAG, "registerReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.vivo.castsdk.action.BROADCAST_VIRTUAL_DISPLAY_WAKELOCK");
        wakeLockReceiver = new Android11WakeLockReceiver();
        context.registerReceiver(wakeLockReceiver, intentFilter, "android.permission.STOP_APP_SWITCHES",
                null);
    }

    private void releaseMediaManager() {
        Logger2.debug(TAG, "releaseMediaManager");
        VideoPlayCheck.getInstance().stopVideoPlayCheck();
    }

    /**
     * Acts only while the FrameInterpolator thread is alive. Each such call flips loadingShown,
     * and tips are removed on every second one. For example, from false: the first call sets it to
     * true, and the second removes the tips and sets it back to false.
     */
    private void removeBgCastLoading() {
        Logger2.debug(TAG, " removeBgCastLoading chipType " + ReportManager2.getChipType());
        boolean isShowOpenGl = FrameInterpolator.getInstance().isThreadAlive();
        Logger2.debug(TAG, " removeBgCastLoading " + loadingShown + " isShowOpenGl " + isShowOpenGl);
        if (isShowOpenGl) {
            if (loadingShown) {
                loadingShown = false;
                DocumentPushBiz.getInstance(context).removeTipsByOpenGL();
            } else {
                loadingShown = true;
            }

        }
    }

    /**
     * Unlike removeBgCastLoading, removes the tips on every call while the frame thread is alive
     * and leaves loadingShown untouched.
     */
    private void removeBgCastLoadingByFold() {
        Logger2.debug(TAG, " removeBgCastLoadingByFold chipType " + ReportManager2.getChipType());
        boolean isShowOpenGl = FrameInterpolator.getInstance().isThreadAlive();
        Logger2.debug(TAG, " removeBgCastLoadingByFold " + loadingShown + " isShowOpenGl " + isShowOpenGl);
        if (isShowOpenGl) {
            DocumentPushBiz.getInstance(context).removeTipsByOpenGL();
        }
    }


    /**
     * Supported means the current device is neither a DlnaDevice nor a VivoCastDevice, including
     * when there is no current device.
     */
    private boolean isCastSupported() {
        if (UpnpDeviceManager.getInstance().getCurrentDevice() instanceof DlnaDevice) {
            Logger2.debug(TAG, "dlna no support");
            return false;
        } else if (UpnpDeviceManager.getInstance().getCurrentDevice() instanceof VivoCastDevice) {
            Logger2.debug(TAG, "vivocast no support");
            return false;
        }
        return true;
    }



    /**
     * Below API 29 the flag stays false, which makes startBackgroundScreenOperation skip the input
     * hook. Otherwise the flag is set before easy_share_pc_sharing is written as 1 and the source
     * for this API level starts. For example, SDK_INT 31 starts the VideoPlayCheck poll, while 29
     * or 34 start both monitors.
     */
    private void startWakeLockMirror() {
        Logger2.debug(TAG, "startWakeLockMorror mIsRegister : " + wakeLockRegistered);
        if (wakeLockRegistered) {
            return;
        }
        int currentBuildSdkVersion = Build.VERSION.SDK_INT;
        if (currentBuildSdkVersion < 29) {
            Logger2.debug(TAG, "SDK < 29, not support");
        } else {
            wakeLockRegistered = true;
            setSystemSettingValue(context, "easy_share_pc_sharing", 1); //保持设置项一致
            if (currentBuildSdkVersion == 30) {
                registerWakeLockReceiver();
            } else if (currentBuildSdkVersion == 31 || currentBuildSdkVersion == 32) {
                initMediaManager();
            } else {
                Logger2.debug(TAG, "startWakeLockMorror currentBuildSdkVersion : " + currentBuildSdkVersion);

                MonitorManager.getInstance().startMonitor(systemEventMonitor);
                MonitorManager.getInstance().startMonitor(dragMonitor);
            }
        }

    }

    /**
     * Picks the same branch by API level as startWakeLockMirror, so it stops exactly what start
     * began. It first forces the wake state to false so input is put to sleep, then writes
     * easy_share_pc_sharing back to 0.
     */
    private void stopWakeLockMirror() {
        Logger2.debug(TAG, "stopWakeLockMirror mIsRegister : " + wakeLockRegistered);
        if (!wakeLockRegistered) {
            return;
        }
        int currentBuildSdkVersion = Build.VERSION.SDK_INT;
        if (currentBuildSdkVersion < 29) {
            Logger2.debug(TAG, "SDK < 29, not support");
        } else {
            wakeLockRegistered = false;
            dealWakeChangeEvent(false);
            setSystemSettingValue(context, "easy_share_pc_sharing", 0);
            if (currentBuildSdkVersion == 30) {
                context.unregisterReceiver(wakeLockReceiver);
            } else if (currentBuildSdkVersion == 31 || currentBuildSdkVersion == 32) {
                releaseMediaManager();
            } else {
                Logger2.debug(TAG, "stopWakeLockMirror currentBuildSdkVersion : " + currentBuildSdkVersion);

                MonitorManager.getInstance().stopMonitor(systemEventMonitor);
                MonitorManager.getInstance().stopMonitor(dragMonitor);
            }
        }
    }

    /**
     * Clears inputRegistered and releases the handler only after the reflective unregister
     * succeeds. After an exception the flag stays true and the handler is kept, so a later stop
     * tries again.
     */
    private void unregisterInputEventHook() {
        Logger2.debug(TAG, "unregisterInputEventHook begin mIsInputRegister : " + inputRegistered);
        if (!inputRegistered) {
            return;
        }
        Class<?> inputMonitorUtil;
        try {
            inputMonitorUtil = Class.forName("vivo.util.FtInputMonitorUtil");// 返回Class对象 反射机制使用的类对象
            Method unRegisterInputMoniter = inputMonitorUtil.getDeclaredMethod("unRegisterInputMoniter");
            Object instance = monitorUtil;
            if (instance != null) {
                unRegisterInputMoniter.invoke(instance);
                inputProxyHandler.release();
                inputProxyHandler = null;
                inputRegistered = false;
            } else {
                Logger2.e(TAG, "instance is null!");
            }
        } catch (ClassNotFoundException e) {
            Logger2.e(TAG, "ClassNotFoundException: " + e.toString());
        } catch (NoSuchMethodException e) {
            Logger2.e(TAG, "NoSuchMethodException: " + e.toString());
        } catch (IllegalAccessException e) {
            Logger2.e(TAG, "IllegalAccessException: " + e.toString());
        } catch (InvocationTargetException e) {
            e.getTargetException();
            Logger2.e(TAG, "InvocationTargetException: " + e.toString());
        }
        Logger2.debug(TAG, "unregisterInputEventHook end");
    }

    /**
     * Acts only on changes. A repeated value is ignored, so input gets one onWake per
     * false-to-true flip and one onSleep per true-to-false flip. The flag updates even when there
     * is no input proxy yet, and a proxy registered later does not get the current state replayed.
     */
    public void dealWakeChangeEvent(boolean wakelock) {
        Logger2.debug(TAG, "dealWakeChangeEvent wakelock : " + wakelock + " mInputProxyHandler : " + inputProxyHandler);
        if (wakeLockActive != wakelock) {
            wakeLockActive = wakelock;
            if (inputProxyHandler != null) {
                if (wakelock) {
                    inputProxyHandler.onWake();
                } else {
                    inputProxyHandler.onSleep();
                }
            }
        }else{
            Logger2.debug(TAG, "same vale ,ignore");
        }
    }

    public boolean isWakeLockActive() {
        return wakeLockActive;
    }

    /**
     * Registers the input hook only when startWakeLockMirror leaves wakeLockRegistered true. That
     * covers both a fresh start and an earlier successful one, and excludes API levels below 29.
     */
    public void startBackgroundScreenOperation() {
        Logger2.debug(TAG, "startBackgroundScreenOpreation");
        if (!isCastSupported()) {
            Logger2.debug(TAG, "startScreenOpreationCheck  false");
            return;
        }
        startWakeLockMirror();
        if (wakeLockRegistered) {
            registerInputEventHook(context);
        }else{
            Logger2.debug(TAG, "wake not support ,ignore");
        }
    }

    /**
     * Stops the wake source before unhooking input, so the forced false inside stopWakeLockMirror
     * still reaches inputProxyHandler as onSleep.
     */
    public void stopBackgroundScreenOperation() {
        Logger2.debug(TAG, "stopBackgroundScreenOpreation");
        stopWakeLockMirror();
        unregisterInputEventHook();
    }

    /**
     * Writes only when the stored value differs, then notifies observers of that key's URI. A
     * missing key reads as 0, so writing 0 to an unset key does nothing. Above API 33 nothing
     * happens. On 33, Settings.Secure is used when the feature check passes. Otherwise, and below
     * 33, Settings.System is used.
     */
    public void setSystemSettingValue(Context context, String key, int value) {
        int sdk_int = Build.VERSION.SDK_INT;
        if (sdk_int > 33) {
            return;
        } else if (sdk_int == 33 && isFeatureSupported(context)) {
            if (Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), key, 0) != value) {
                android.provider.Settings.Secure.putInt(context.getApplicationContext().getContentResolver(), key, value);
                Uri uriFor = Settings.Secure.getUriFor(key);
                notifySettingsChange(context, uriFor);
            }
        } else {
            if (android.provider.Settings.System.getInt(context.getApplicationContext().getContentResolver(), key, 0) != value) {
                android.provider.Settings.System.putInt(context.getApplicationContext().getContentResolver(), key, value);
                Uri uriFor = Settings.System.getUriFor(key);
                notifySettingsChange(context, uriFor);
            }
        }

    }


}
