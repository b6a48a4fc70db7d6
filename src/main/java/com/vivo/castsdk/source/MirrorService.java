/*
 * Runs the screen-mirroring source as a foreground service. onCreate starts the HTTP server, the
 * settings and badge observers, and the audio, time, device-state and clipboard listeners, and
 * onDestroy unwinds them and resets related system settings. A client binds with an intent that
 * carries a projection result: onBind turns it into a MediaProjection and returns a MirrorBinder,
 * whose startCasting and stopCasting drive screen and audio capture. A main-looper MirrorHandler
 * handles numbered messages and holds the service only weakly. Callbacks added through the binder
 * live in one ServiceEventHandler, which is also registered on the event bus.
 */
package com.vivo.castsdk.source;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.hardware.devicestate.DeviceState;
import android.hardware.devicestate.DeviceStateManager;
import android.media.AudioFeatures;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.vivo.castsdk.source.encode.AudioRecordManager;
import com.vivo.castmodule.BinaryEvent;
import com.vivo.castmodule.CastNetworkManager;
import com.vivo.castmodule.CastSettingsObserver;
import com.vivo.castmodule.CommonUtil;
import com.vivo.castmodule.CrashFilter;
import com.vivo.castmodule.HttpServer;
import com.vivo.castmodule.InputEventHookManager;
import com.vivo.castmodule.NotificationBadgeManager;
import com.vivo.castmodule.ScreenCaptureManager;
import com.vivo.castmodule.ServiceEventHandler;
import com.vivo.castmodule.SinkChannels;
import com.vivo.castmodule.TextEvent2;
import com.vivo.castmodule.VivoCommonApiUtil;
import com.vivo.castmodule.WakeLockReceiver;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.common.VivoCastSdkInit;
import com.vivo.castsdk.sdk.common.BaseForegroundService;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.castsdk.sdk.common.gson.PhoneConfigInfo;
import com.vivo.castsdk.sdk.common.settings.CastSettingManager;
import com.vivo.castsdk.sdk.common.utils.FtDeviceInfo;
import com.vivo.castsdk.sdk.common.utils.GetSystemPropertiesUtils;
import com.vivo.castsdk.sdk.common.utils.HandoffUtils;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.castsdk.sdk.source.ICastSourceCallback;
import com.vivo.castsdk.sdk.source.IDragCallback;
import com.vivo.easy.logger.EasyLog;

import eventbus.EventBusHolder;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;

public class MirrorService extends BaseForegroundService {
    private static final String TAG = "MirrorService";

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null outside the service's
     * lifetime. MirrorHandler also reads it directly.
     */
    private static volatile MirrorService instance;
    /**
     * Last known real display size. onCreate records it as the baseline, and
     * onConfigurationChanged compares against it and replaces it.
     */
    private int screenHeight;
    private int screenWidth;
    private MediaProjectionManager mediaProjectionManager;
    /**
     * Obtained in startProjection. It stays null if the bind intent was missing, lacked the code
     * extra, or the lookup threw.
     */
    private MediaProjection mediaProjection;
    private MediaProjection.Callback projectionCallback;
    /**
     * 监听镜像状态
     */
    private volatile MirrorStateListener stateListener;

    /**
     * Runs on the main looper and is handed to the HTTP server, the settings observer and the
     * clipboard observer. onDestroy nulls it, after which cancelChannelCheck does nothing.
     */
    private Handler handler;

    private CastSettingsObserver sessionHelper;

    /**
     * Holds the source and drag callbacks added through MirrorBinder. It is registered on the
     * event bus for the whole create-to-destroy span, and it also receives the projection-stop
     * notification.
     */
    private final ServiceEventHandler callbackManager = new ServiceEventHandler(null);

    private AudioFeatures audioFeatures;
    private HandoffUtils.HandOffDisposable clipboardDisposable;

    /**
     * Cached copy of the navigation-gesture property. It is read in onCreate and refreshed
     * whenever message 100 is handled.
     */
    public boolean navigationGestureEnabled = false;

    AudioFeatures.AudioFeatureCallback audioFeatureCallback;

    private BroadcastReceiver wakeLockReceiver;

    /**
     * Not final, because unregisterTimeReceiver nulls it so that a second unregister call skips
     * the framework call.
     */
    private BroadcastReceiver timeSetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On every system clock change, sends the current epoch milliseconds to the sink as a
            // type-6 text event.
            if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
                EasyLog.h(TAG, "SEND_DEVICE_TIME");
                CastSource.getInstance().
                        sendBinaryEventToSink(new TextEvent2((short) 6, String.valueOf(System.currentTimeMillis())));
            }
        }
    };

    public DeviceStateManager.DeviceStateCallback deviceStateCallback = new DeviceStateManager.DeviceStateCallback() {
        @Override
        public void onDeviceStateChanged(@NonNull DeviceState base) {
            if (FtDeviceInfo.isFlip()) {
                throw new NullPointerException();
            }
        }

        // Only flip devices report anything. State 0 sends the fold text, and any other state
        // value sends the open text.
        public void onStateChanged(int state) {
            if (!FtDeviceInfo.isFlip()) {
                return;
            }
            EasyLog.h(TAG, "onStateChanged = " + state);
            if (state == 0) {
                SinkChannels.sendText("PHONE_TO_PAD_FLIP_FOLD:");
            } else {
                SinkChannels.sendText("PHONE_TO_PAD_FLIP_OPEN：");
            }
        }
    };

    /**
     * The exported flag is passed only on API 34 and up. Older releases use the two-argument
     * overload. The Wi-Fi receiver is registered here and removed in unregisterTimeReceiver.
     */
    private void registerTimeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(timeSetReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(timeSetReceiver, filter);
        }

        CastNetworkManager.getInstance().registerWifiReceiver(this);
    }

    /**
     * Static, with a weak reference to the service, so queued messages do not keep a destroyed
     * service alive. Each case checks for a null referent before touching the service.
     */
    private static class MirrorHandler extends Handler {

        private WeakReference<MirrorService> serviceRef;

        MirrorHandler(MirrorService service, @NonNull Looper looper) {
            super(looper);
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            MirrorService sessionMaintainService = serviceRef.get();
            switch (msg.what) {
                case 101:
                    // Message 101 tells the state listener, if any, to refresh with switchEnd set
                    // to true.
                    if (sessionMaintainService != null && sessionMaintainService.stateListener != null) {
                        sessionMaintainService.stateListener.onRefresh(true);
                    }
                    break;
                case 100:
                    if (sessionMaintainService != null) {
                        // The property is read through the static instance, not through the weakly
                        // held service.
                        sessionMaintainService.navigationGestureEnabled = GetSystemPropertiesUtils.navigationGestureEnabled(instance);
                        PhoneConfigInfo info = new PhoneConfigInfo();
                        info.navigationGestureOn = sessionMaintainService.navigationGestureEnabled;
                        // The same gesture flag goes out in one of two forms: a typed message
                        // object with type 1002, or a prefixed text line carrying the JSON form of
                        // the info object.
                        if (CastContextProvider.getInstance().isNewMsgCmd()) {
                            info.mType = 1002; //消息类型
                            SinkChannels.sendMessageObject(info);
                        } else {
                            SinkChannels.sendText("NAVIGATION_GESTURE_ENABLED:" + new Gson().toJson(info));
                        }
                    } else {
                        EasyLog.m(TAG, "MyHandler mirrorService is null");
                    }
                    break;
                case 102:
                    // Message 102 tears the cast session down only if the HTTP server has stopped
                    // running by the time it is handled. cancelChannelCheck removes it when the
                    // stop is deliberate.
                    if (sessionMaintainService != null && !HttpServer.getInstance().isRunning()) {
                        EasyLog.a(TAG, "CHECK_SCREEN_CONTROLLER_CHANNEL_STATE deInit");
                        CastSettingManager.getInstance().inActive(2037);
                        CastSource.getInstance().deInit();
                    }
                    break;
                case 103:
                    // Message 103 needs no service reference and runs even after the service has
                    // been collected.
                    ScreenCaptureManager.getInstance().setScreenType(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Also holds the service weakly, because the MediaProjection may outlive the service. onStop
     * forwards to onProjectionStopped only while the service still exists.
     */
    private static class ProjectionCallback extends MediaProjection.Callback {

        private WeakReference<MirrorService> serviceRef;

        ProjectionCallback(@NonNull MirrorService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void onStop() {
            EasyLog.h(TAG, "onStop MediaProjection");
            MirrorService mirrorService = serviceRef.get();
            if (mirrorService != null) {
                mirrorService.onProjectionStopped();
            } else {
                EasyLog.m(TAG, "MediaProjectionCallback mirrorService is null");
            }
            super.onStop();
        }
    }

    @SuppressLint("PrivateApi")
    private void onProjectionStopped() {
        // An empty name, returned for any reflection failure or when no projection is active, and
        // the one excluded package both suppress the mirror-stop notification. Any other package
        // notifies every registered source callback.
        String packageName = getProjectionPackageName();
        EasyLog.c(TAG, "packageName:", packageName);
        if (TextUtils.isEmpty(packageName) || "com.vivo.upnpserver".equals(packageName)) {
            return;
        }
        EasyLog.h(TAG, "register Callback Mirror Stop");
        callbackManager.notifyMirrorStop();
    }

    private void registerWakeLockReceiver() {
        EasyLog.a(TAG, "registerReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vivo.castsdk.action.BROADCAST_VIRTUAL_DISPLAY_WAKELOCK");
        wakeLockReceiver = new WakeLockReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Broadcasters must hold the named permission. On API 34 and up the receiver is also
            // registered as not exported.
            registerReceiver(wakeLockReceiver, filter, "android.permission.STOP_APP_SWITCHES", null, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wakeLockReceiver, filter, "android.permission.STOP_APP_SWITCHES", null);
        }
    }

    /**
     * Reads the active projection's owning package through reflection on non-public framework
     * methods. Any exception is logged, and the method returns the empty string it started with.
     * It also returns an empty string while mediaProjectionManager is still null, that is, before
     * startProjection has succeeded.
     */
    private String getProjectionPackageName() {
        String packageName = "";
        try {
            Method list = Class.forName("android.media.projection.MediaProjectionManager").getMethod("getActiveProjectionInfo");
            list.setAccessible(true);
            Method method = Class.forName("android.media.projection.MediaProjectionInfo").getMethod("getPackageName");
            method.setAccessible(true);
            MediaProjectionManager projectionManager = mediaProjectionManager;
            if (projectionManager != null) {
                Object o = list.invoke(projectionManager);
                if (o != null) {
                    packageName = (String) method.invoke(o);
                    EasyLog.a(TAG, "MediaProjectionManager.getActiveProjectionInfo().getPackageName() : " + packageName);
                } else {
                    EasyLog.a(TAG, "method.invoke(o) is null");
                }
            } else {
                EasyLog.a(TAG, "getSystemService MEDIA_PROJECTION_SERVICE is null");
            }
        } catch (Exception e) {
            EasyLog.b(TAG, "useMediaProjectionPackageName Exception:", e);
        }
        return packageName;
    }

    @Override
    public int getNotifyId() {
        return 333;
    }

    public interface MirrorStateListener {
        void onRefresh(boolean switchEnd);

        void onScreenSizeChanged(boolean change);
    }

    public void cancelChannelCheck() {
        // Drops any queued message 102, so a deliberate stop does not later trigger the deferred
        // deInit check.
        if (handler != null && handler.hasMessages(102)) {
            handler.removeMessages(102);
        }
    }

    public void unregisterAudioCallback() {
        // Both fields are set only by registerAudioCallback, so the call is skipped if
        // registration never ran.
        if (audioFeatureCallback != null && audioFeatures != null) {
            audioFeatures.unregisterAudioFeatureCallback(audioFeatureCallback, "TrackState", null);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        super.onBind(intent);
        // The projection is set up before the server check. A missing or incomplete intent may
        // already have stopped the server or the service.
        startProjection(intent);
        // onUnbind stops the HTTP server, so a later rebind restarts it here on the configured
        // port, with the same handler.
        if (!HttpServer.getInstance().isStarted()) {
            EasyLog.h(TAG, "restart http server");
            HttpServer.getInstance().start(GlobalSettings.sSourceConfig.getPort(), handler);
        }
        // A new binder is created on each bind. All binders call into the same service and
        // callback manager.
        MirrorBinder binder = new MirrorBinder();
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance and handler are set first, because the HTTP server and the observers below
        // receive the handler, and message 100 reads instance.
        instance = this;
        handler = new MirrorHandler(this, Looper.getMainLooper());
        EventBusHolder.getInstance().register(callbackManager);
        HttpServer.getInstance().start(GlobalSettings.sSourceConfig.getPort(), handler);
        navigationGestureEnabled = GetSystemPropertiesUtils.navigationGestureEnabled(this);
        sessionHelper = new CastSettingsObserver(handler);
        sessionHelper.register(this);
        NotificationBadgeManager.getInstance().registerReceivers(this);
        VivoCastSdkInit.getInstance().registerDisplayListener(this);

        registerAudioCallback(this);
        // Baseline for onConfigurationChanged. Without it, the first configuration change would
        // compare against 0×0 and always report a size change.
        Size screenSize = getScreenSize(this);
        screenWidth = screenSize.getWidth();
        screenHeight = screenSize.getHeight();

        // The wake-lock receiver exists only on API 30. onDestroy unregisters it under the same
        // check, so the two stay paired.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
            registerWakeLockReceiver();
        }
        registerTimeReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            registerDeviceStateCallback(this);
        }

        //超级剪贴板
        if (HandoffUtils.isSupportSuperClip(this)) {
            clipboardDisposable = HandoffUtils.observerClipboardEnable(this, new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    EasyLog.c(TAG, "onChange selfChange: ", selfChange);
                    // The selfChange flag itself is mapped to the value sent: true gives 1, false
                    // gives 0.
                    CastSource.getInstance().updateSourceClipboardEnable(selfChange ? 1 : 0);
                }
            });
        }
        CrashFilter.getInstance().init();
    }

    @Override
    public void onDestroy() {
        EasyLog.a(TAG, "onDestroy");
        unregisterAudioCallback();
        // Only IllegalArgumentException is caught here. It covers the brightness setting reset and
        // the release of the brightness-off state, and skips the remaining steps of that block.
        try {
            CastSettingManager.getInstance().updateSettingSystemInt(this, "easy_share_force_brightness_off", 0);
            ForceBrightnessOffManager.getInstance().release();
            if (!GlobalSettings.isUseScreenCoreSdkAndroidR() && VivoCommonApiUtil.isBrightnessOff()) {
                VivoCommonApiUtil.setBrightnessOff(false, getPackageName());
            }
        } catch (IllegalArgumentException e) {
            EasyLog.d(TAG, "resetForceBrightnessOff error:" + e.getMessage());
        }

        if (handler != null) {
            // Pending messages 100 to 103 are discarded rather than run against a service that is
            // shutting down.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (clipboardDisposable != null) {
            clipboardDisposable.dispose(this);
        }
        if (sessionHelper != null) {
            sessionHelper.unregister(this);
            sessionHelper = null;
        }
        HttpServer.getInstance().stop();
        EventBusHolder.getInstance().unregister(callbackManager);
        PCShareManager.getInstance().unregister();
        CastSettingManager.getInstance().updateSettingSystemOrSecureInt(this, "easy_share_pc_sharing", 0);
        // The cast-state secure setting is cleared only when the current cast type is 0.
        if (CastContextProvider.getInstance().getCastType() == 0) {
            CastSettingManager.getInstance().updateSettingSecureInt(this, "vivo_cast_state", 0);
        }
        VivoCastSdkInit.getInstance().unregister();
        NotificationBadgeManager.unregisterReceivers(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            unregisterDeviceStateCallback(this);
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
            unregisterReceiver(wakeLockReceiver);
        }
        unregisterTimeReceiver();

        if (mediaProjection != null) {
            // The callback is unregistered before stop. Otherwise onStop would run
            // onProjectionStopped and notify listeners in the middle of teardown.
            if (projectionCallback != null) {
                mediaProjection.unregisterCallback(projectionCallback);
                projectionCallback = null;
            }
            mediaProjection.stop();
            mediaProjection = null;
        }
        if (mediaProjectionManager != null) {
            mediaProjectionManager = null;
        }

        if (instance != null) {
            instance = null;
        }

        super.onDestroy();
    }

    /**
     * Static, so the runnable posted from stopMirror holds no reference to the service.
     */
    private static void releaseSdkState() {
        InputEventHookManager.getInstance().unregisterInputEventHook();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Paired with the restart check in onBind.
        HttpServer.getInstance().stop();
        return super.onUnbind(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        EasyLog.h(TAG, " onConfigurationChanged:  mWidth = " + screenWidth + " mHeight = "
                + screenHeight);
        if (FtDeviceInfo.isFoldable()) {
            Size screenSize = getScreenSize(this);
            int width = screenSize.getWidth();
            int height = screenSize.getHeight();
            EasyLog.h(TAG, " onConfigurationChanged: width = " + width + " mWidth = " + screenWidth + ",height = " +
                    height + " mHeight = " + screenHeight);

            // Compares areas, so a rotation is ignored. For example, 1080×2400 and 2400×1080 both
            // give 2592000. Unfolding to 1916×2160 gives 4138560 and counts as a change. A new
            // size with the same area is treated as unchanged.
            if (width * height != screenWidth * screenHeight) {
                screenWidth = width;
                screenHeight = height;
                if (stateListener != null) {
                    stateListener.onScreenSizeChanged(true);
                }
                // Marks the screen as possibly folded and sends event 1027 to the sink after the
                // listener has been told.
                GlobalSettings.setScreenMayFold(true);
                SinkChannels.sendMessageObject(new TextEvent2((short) 1027));
            }
        }
        // 屏幕旋转时 更新通知的渲染
        CastSource.getInstance().refreshNotification();
    }

    private void unregisterTimeReceiver() {
        if (timeSetReceiver != null) {
            unregisterReceiver(timeSetReceiver);
            timeSetReceiver = null;
        }

        // Paired with the Wi-Fi receiver registration in registerTimeReceiver.
        CastNetworkManager.getInstance().unregisterWifiReceiver(this);
    }

    public static MirrorService getInstance() {
        return instance;
    }

    public boolean isNavigationGestureEnabled() {
        // Reads the property fresh each time instead of returning the cached field. It goes
        // through the static instance, which is null outside the service's lifetime.
        return GetSystemPropertiesUtils.navigationGestureEnabled(instance);
    }

    @SuppressLint("PrivateApi")
    private void registerAudioCallback(Context context) {
        audioFeatures = new AudioFeatures(null, null, null);
        audioFeatureCallback =
                new AudioFeatures.AudioFeatureCallback(context, "TrackState", null) {
                    @Override
                    public String onCallback(String param, Object keys) {
                        EasyLog.c(TAG, "registerAudioFeatureCallback:", param);
                        if (!TextUtils.isEmpty(param)) {
                            try {
                                // the fourth ';'-separated field carries the uid as key=value
                                int uid = Integer.parseInt(param.split(";")[3].split("=")[1]);
                                // Event 1021 carries 1 when that uid is playing music, and 0
                                // otherwise.
                                if (CommonUtil.isAppMusicPlayingUid(uid)) {
                                    SinkChannels.sendMessageObject(new BinaryEvent((short) 1021, 1));
                                } else {
                                    SinkChannels.sendMessageObject(new BinaryEvent((short) 1021, 0));
                                }
                            } catch (Exception e) {
                                EasyLog.b(TAG, "AudioFeatureCallback e:", e);
                            }
                        }
                        // The base result is returned whether or not parsing succeeded.
                        return super.onCallback(param, keys);
                    }
                };
        audioFeatures.registerAudioFeatureCallback(audioFeatureCallback, "TrackState", null);
    }

    @TargetApi(Build.VERSION_CODES.P)
    public void registerDeviceStateCallback(Context context) {
        try {
            // Any failure, including a missing DeviceStateManager, is caught and only logged, so
            // the service still starts. Callbacks are delivered on the main executor.
            DeviceStateManager mDeviceStateManager = context.getSystemService(DeviceStateManager.class);
            Executor executor = context.getMainExecutor();
            if (deviceStateCallback != null) {
                mDeviceStateManager.registerCallback(executor, deviceStateCallback);
                EasyLog.h(TAG, "registerDsmCallback success");
            }
        } catch (Exception e) {
            EasyLog.d(TAG, "registerDsmCallback error" + e.getMessage());
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    public void unregisterDeviceStateCallback(Context context) {
        try {
            DeviceStateManager mDeviceStateManager = context.getSystemService(DeviceStateManager.class);
            if (deviceStateCallback != null) {
                // Uses the same swallow-and-log handling as registration. This matters in
                // onDestroy, where an exception would skip the remaining cleanup.
                mDeviceStateManager.unregisterCallback(deviceStateCallback);
                EasyLog.h(TAG, "unregisterDsmCallback success");
            }
        } catch (Exception e) {
            EasyLog.h(TAG, "unregisterDsmCallback error "+e.getMessage());
        }
    }

    private Size getScreenSize(Context context) {
        int width, height;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (windowManager != null) {
            // Real metrics include areas taken by system bars. If the window manager is
            // unavailable, the fallback uses resource metrics, which may be smaller.
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        } else {
            width = context.getResources().getDisplayMetrics().widthPixels;
            height = context.getResources().getDisplayMetrics().heightPixels;
        }
        return new Size(width, height);
    }

    private void startProjection(Intent intent) {
        // A null intent stops the service entirely. An intent without the code extra only stops a
        // running HTTP server and leaves the service alive with no projection.
        if (intent == null) {
            EasyLog.d(TAG, "intent is null");
            stopSelf();
            return;
        }
        if (!intent.hasExtra("code")) {
            EasyLog.d(TAG, "!intent.hasExtra(code)");
            if (HttpServer.getInstance().isStarted()) {
                EasyLog.h(TAG, "connect has been interrupt");
                HttpServer.getInstance().stop();
            }
            return;
        }
        try {
            // -1 is the default when the code extra is not an int. The data intent may be null,
            // and the manager then decides whether it accepts the pair.
            int resultCode = intent.getIntExtra("code", -1);
            Intent data = intent.getParcelableExtra("data");
            mediaProjectionManager = (MediaProjectionManager) getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
        } catch (Exception e) {
            EasyLog.e(TAG, "getMediaProjection error", e);
            // On failure, no stop callback is registered and PC sharing is not registered.
            return;
        }

        projectionCallback = new ProjectionCallback(this);
        mediaProjection.registerCallback(projectionCallback, null);
        PCShareManager.getInstance().register();
    }

    private void startMirror() {
        EasyLog.h(TAG, "mirrorStart init");
        // Uses the projection from the last successful startProjection, so startCasting is
        // expected after a bind that carried a valid result.
        ScreenCaptureManager.getInstance().startScreenCapture(getApplicationContext(), mediaProjection);
        AudioRecordManager.getInstance().init(getApplicationContext());
    }

    private void stopMirror() {
        EasyLog.h(TAG, "mirrorStop");
        // Cancelling the channel check first stops a queued message 102 from calling deInit after
        // the stop. stopSelf comes last, once capture, audio and display info have been released.
        cancelChannelCheck();
        ScreenCaptureManager.getInstance().stopMirroring();
        AudioRecordManager.getInstance().stopRecording();
        DisplayInfoManager.getInstance().release();
        ThreadPoolUtils.postOnMainThread(MirrorService::releaseSdkState);
        stopSelf();
    }

    private void addSourceCallback(ICastSourceCallback callback) {
        callbackManager.addCastSourceCallback(callback);
    }

    private void addDragCallback(IDragCallback callback) {
        callbackManager.addDragEventCallback(callback);
    }

    public class MirrorBinder extends Binder {
        public void registerSourceCallback(ICastSourceCallback callback) {
            addSourceCallback(callback);
        }

        /**
         * Mirroring is stopped before the cast state is set to false. startCasting uses the
         * reverse order, setting the state true before capture starts.
         */
        public void stopCasting() {
            stopMirror();
            CastSource.getInstance().setVivoCastState(false);
        }
        public void registerDragCallback(IDragCallback callback) {
            addDragCallback(callback);
        }

        public void startCasting() {
            CastSource.getInstance().setVivoCastState(true);
            startMirror();
        }
    }

    /**
     * Synchronized writes to a volatile field. Readers on the handler and on the configuration
     * path see the latest listener, which may be null.
     */
    public synchronized void setStateListener(MirrorStateListener listener) {
        this.stateListener = listener;
    }

}
