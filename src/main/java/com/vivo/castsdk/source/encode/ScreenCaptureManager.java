/*
 * Runs one screen-cast session on the sending phone as a process-wide singleton. It captures the
 * screen through a MediaProjection into a virtual display that feeds an H264Encoder, runs an
 * EventController loop for incoming control events, and moves apps between the phone's display 0
 * and that virtual display as the sink's DisplayInfo changes. The usual order is: init stores the
 * projection and metrics and sets the default encoder config, generateDevice builds the
 * DisplayState and Device from the sink's SessionReq, and startCapture starts the event loop and
 * the encoder; getOrCreateVirtualDisplay then creates the display or resizes it onto a new
 * surface. Size changes go through onConfigChangeMaxSize into Device.refreshScreenInfo and then to
 * the encoder's config-changed flags. Threads coordinate through three CountDownLatch fields and
 * through wait/notifyAll on this instance.
 */
package com.vivo.castsdk.source.encode;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.VirtualDisplay;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.vivo.castmodule.ActivityManagerWrapper;
import com.vivo.castmodule.ControlEvent;
import com.vivo.castmodule.DisplayApiUtil;
import com.vivo.castmodule.DisplayState;
import com.vivo.castmodule.EventController;
import com.vivo.castmodule.ServiceManager;
import com.vivo.castmodule.VivoCommonApiUtil;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.common.IReportKeyNodeLogCallBack;
import com.vivo.castsdk.common.MediaCodecParamUtil;
import com.vivo.castsdk.common.ReportKeyNodeLogCallBackManager;
import com.vivo.castsdk.common.VivoCastSdkInit;
import com.vivo.castsdk.common.bean.Device;
import com.vivo.castsdk.common.protacal.BinaryEvent;
import com.vivo.castsdk.common.protacal.NfcStartEvent;
import com.vivo.castsdk.common.protacal.StateEvent;
import com.vivo.castsdk.common.utils.AppSwitchUtils;
import com.vivo.castsdk.common.utils.PcMirroringUtil;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.castsdk.sdk.common.SystemConfigAppWhiteManage;
import com.vivo.castsdk.sdk.common.SystemProperties;
import com.vivo.castsdk.sdk.common.gson.DisplayInfo;
import com.vivo.castsdk.sdk.common.gson.Session;
import com.vivo.castsdk.sdk.common.gson.SessionReq;
import com.vivo.castsdk.sdk.common.gson.SinkDeviceInfo;
import com.vivo.castsdk.sdk.common.gson.Size;
import com.vivo.castsdk.sdk.common.settings.CastSettingManager;
import com.vivo.castsdk.sdk.common.utils.GetSystemPropertiesUtils;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.castsdk.source.PCShareManager;
import com.vivo.castsdk.source.UserAttention;
import com.vivo.castsdk.source.transport.ChannelHandler;
import com.vivo.castsdk.source.utils.NetWorkManager;
import com.vivo.castsdk.source.utils.NetworkMonitor;
import com.vivo.easy.logger.EasyLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class ScreenCaptureManager {
    private static final String TAG = "ScreenCaptureManager";
    /**
     * Fetched lazily from the CastSource service manager the first time a virtual display or app
     * move is requested; it is used for task and move calls when the screen-core SDK path is off.
     */
    private ActivityManagerWrapper mActivityManager;
    private Context mContext;
    private MediaProjection mMediaProjection;
    /**
     * Created once with the singleton and never replaced, so every session reuses the same encoder
     * and only its config and listener change.
     */
    private H264Encoder mEncoder = new H264Encoder();
    /**
     * Filled by init from getRealMetrics and returned by getDisplayMetrics; it stays null until
     * init has run.
     */
    private DisplayMetrics metricsReal;
    /**
     * Filled by init from getMetrics; only its densityDpi is read here, as the density for
     * creating and resizing the virtual display.
     */
    private DisplayMetrics metrics;
    /**
     * Volatile because capture, latch and event threads all read it; null means no virtual display
     * exists yet, and virtualDisplayCountDownLatchAwait relies on that.
     */
    private volatile VirtualDisplay mVirtualDisplay;
    private EventController mEventController;
    /**
     * Encoder settings handed to H264Encoder.init; init clears and refills it, so each session
     * starts from the same three values.
     */
    private Map<String, Integer> mConfig = new HashMap<>();

    private final int VIVO_SPECIAL_PAD_DISPLAY = 0x00000800;
    /**
     * Bit 10, i.e. 1024; getVirtualDisplayFlags always includes it in the flags passed to
     * createVirtualDisplay.
     */
    private final int VIRTUAL_DISPLAY_FLAG_TRUSTED = 1 << 10;
    private final int VIVO_NOT_ALWAYS_VISIBLE_DISPLAY = 262144;
    private final int VIVO_KEYGUARD_UNLOCKED_DISPLAY = 2097152;
    private final int MOVE_TO_PHONE_DISPLAY_ID = 0;
    /**
     * Integer.MIN_VALUE sets only the sign bit (0x80000000), so OR-ing it with 1024 gives
     * 0x80000400.
     */
    private final int VIRTUAL_DISPLAY_FLAG_STE_DISPLAY_P3 = Integer.MIN_VALUE;
    /**
     * splitFrame and noAudio are copied from the SessionReq in generateDevice and only read back
     * through their getters.
     */
    private boolean splitFrame = false;
    private boolean noAudio = false;
    private VideoThread mScreenFuture;
    /**
     * Handle to the background task running EventController.runLoop; it is cancelled with
     * interruption before a restart and on stop.
     */
    private Future mEventFuture;
    /**
     * Non-null at start; stopScreenTemp and releaseAll set it to null, and generateDevice creates
     * a new one, so callers between a release and the next generateDevice see null.
     */
    private Device mDevice = new Device();

    /**
     * Static and mutable: initMimeType overwrites it for every later session, and createSession
     * reports it to the sink.
     */
    public static String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    static final String KEY_BITRATE = "CURRENT_BIT_RATE";
    static final String KEY_FRAME_RATE = "frame_rate";
    static final String KEY_IFRAME_INTERVAL = "i_frame_interval";
    /**
     * Stays -1 until onConfigChange parses a quality level into it.
     */
    private int mCurrentQuality = -1;
    /**
     * Built by generateDevice and shared with the encoder through setOption, so the density and
     * orientation changes made here are seen by the encoder too.
     */
    private DisplayState mOptions;

    private String xmlData;

    /**
     * Reads the multiple-window whitelist XML once and caches it; an empty or null result is not
     * cached, so the read is repeated on the next call.
     */
    private String getXmlDataStr() {
        if (TextUtils.isEmpty(xmlData)) {
            xmlData = SystemConfigAppWhiteManage.getInstance().readMultipleWindowWhiteListXmlFromAssets(CastContextProvider.getInstance().getContext());
        }
        return xmlData;
    }

    /**
     * Set in moveToDisplayForVirtualDisplay when drawn notification is supported;
     * getOrCreateVirtualDisplay consumes it by waiting on the move-app latch, and
     * moveAppCountDown(int, String) and releaseAll clear it.
     */
    private boolean isMovingApp = false;
    public int getMoveAppType() {
        return moveAppType;
    }

    /**
     * Set here to 0 on release, 1 when moving toward display 0 or mirror mode, and 2 when moving
     * onto the virtual display; only value 1 is checked, and it adds a 100 ms pause before the
     * display is created or resized.
     */
    private int moveAppType = 0;

    /**
     * Wall-clock millis of the last setActivityPausedTime call; isDelayMoveAppToDisplay measures
     * the time since then.
     */
    private final AtomicLong activityPausedTime = new AtomicLong(0);

    public boolean isFullScreenState() {
        return mIsFullScreenState;
    }

    private boolean mIsFullScreenState;
    /**
     * Written inside the synchronized block of setSinkDeviceInfo but read without the lock
     * elsewhere, hence volatile.
     */
    private volatile SinkDeviceInfo mSinkDeviceInfo;

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and class
     * initialization runs once, so concurrent first calls still share one instance.
     */
    private static final class ScreenCaptureManagerHolder {
        private static final ScreenCaptureManager INSTANCE = new ScreenCaptureManager();
    }

    /**
     * 单例模式
     */
    public static ScreenCaptureManager getInstance() {
        return ScreenCaptureManagerHolder.INSTANCE;
    }

    public DisplayMetrics getDisplayMetrics() {
        return metricsReal;
    }

    public EventController getEventController() {
        return mEventController;
    }

    /**
     * Latches for the virtual display being created, for an app move finishing, and for the
     * override config being applied; each is re-created by its own await or init path.
     */
    private CountDownLatch mVirtualDisplayCountDownLatch;
    private CountDownLatch mMoveAppCountDownLatch;
    private CountDownLatch mOverrideConfigCountDownLatch;
    /**
     * Returns at once if the display already exists; otherwise creates a fresh latch and blocks
     * with no timeout until virtualDisplayCountDown runs, which getOrCreateVirtualDisplay does
     * right after creating the display. An interrupt is logged and the method returns without the
     * display.
     */
    public void virtualDisplayCountDownLatchAwait() {
        if (mVirtualDisplay != null) {
            return;
        }
        try {
            mVirtualDisplayCountDownLatch = new CountDownLatch(1);
            EasyLog.a(TAG, "wait for request virtual display latch");
            mVirtualDisplayCountDownLatch.await();
            EasyLog.a(TAG, "request virtual display latch has been counted down");
        } catch (InterruptedException e) {
            EasyLog.m(TAG, "virtualDisplayCountDownLatchAwait: e " + e);
        }
    }

    /**
     * Returns false when no thread has armed the latch; the latch is nulled after counting down,
     * so a second call also returns false until a new waiter arrives.
     */
    public boolean virtualDisplayCountDown() {
        if (mVirtualDisplayCountDownLatch == null) {
            return false;
        }
        EasyLog.a(TAG, "request virtual display latch count down");
        mVirtualDisplayCountDownLatch.countDown();
        mVirtualDisplayCountDownLatch = null;
        return true;
    }

    /**
     * Releases any thread still blocked on an earlier latch before arming a new one, so only the
     * newest caller waits. The wait is capped at 3000 ms, and the caller cannot tell a count down
     * from a timeout.
     */
    public void moveAppCountDownLatchAwait() {
        if (mMoveAppCountDownLatch != null) {
            EasyLog.a(TAG, "mMoveAppCountDownLatch not null");
            mMoveAppCountDownLatch.countDown();
        }
        mMoveAppCountDownLatch = new CountDownLatch(1);
        try {
            EasyLog.a(TAG, "wait for request move app latch");
            mMoveAppCountDownLatch.await(3000, TimeUnit.MILLISECONDS);
            EasyLog.a(TAG, "request move app latch has been counted down");
        } catch (InterruptedException e) {
            EasyLog.m(TAG, "moveAppCountDownLatchAwait: e " + e);
        }
    }

    /**
     * Counts down without nulling the latch or clearing isMovingApp; repeated calls on a latch
     * already at zero do nothing.
     */
    public void moveAppCountDown() {
        if (mMoveAppCountDownLatch == null) {
            return;
        }
        mMoveAppCountDownLatch.countDown();
    }

    /**
     * Completion callback for a move: it makes the encoder send exit-loading to the sink and
     * clears isMovingApp, so the next getOrCreateVirtualDisplay skips the wait, before releasing
     * any waiter.
     */
    public void moveAppCountDown(int targetDisplayId, String winName) {
        EasyLog.c(TAG, "targetDisplayId:", targetDisplayId, "   winName:", winName);
        mEncoder.sendSinkExitLoading();
        isMovingApp = false;
        if (mMoveAppCountDownLatch == null) {
            return;
        }
        mMoveAppCountDownLatch.countDown();
    }

    /**
     * Builds the session reply for the sink from the Device's current screen size and the static
     * MIME_TYPE; it returns null when the Device has been released.
     */
    public Session createSession(SessionReq sessionReq) {

        String deviceName;
        // The market name is preferred when set; Build.MODEL is the fallback.
        if (TextUtils.isEmpty(SystemProperties.MARKET_NAME)) {
            deviceName = Build.MODEL;
        } else {
            deviceName = SystemProperties.MARKET_NAME;
        }
        if (mDevice == null) {
            EasyLog.d(TAG, "getSendParams, device is null.");
            return null;
        }
        Size videoSize = mDevice.getScreenInfo()
                .getSize();
        Session session = new Session();
        session.setDeviceModel(deviceName);
        session.setVideoWidth(videoSize.getWidth());
        session.setVideoHeight(videoSize.getHeight());

        // Audio support is reported from SystemProperties.isVivo, not from the noAudio flag read
        // out of the request.
        session.setWithAudio(SystemProperties.isVivo);
        EasyLog.h(TAG, "send mime_type = " + MIME_TYPE);
        session.setMimeType(MIME_TYPE);
        return session;
    }

    /**
     * The argument is only logged; the value stored comes from GlobalSettings.getSupportMimeType.
     */
    public static void initMimeType(String mimeType) {
        EasyLog.h(TAG, "initMimeType type = " + mimeType);
        EasyLog.h(TAG, "initMimeType mCurrentPlatFrom = " + SystemProperties.VIVO_FLATFROM);
        MIME_TYPE = GlobalSettings.getSupportMimeType();
    }

    // 初始化，截取参数的配置
    public void init(Context context, final MediaProjection mediaProjection) {
        this.mMediaProjection = mediaProjection;
        this.mContext = context;

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        metricsReal = new DisplayMetrics();
        metrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getRealMetrics(metricsReal);
            wm.getDefaultDisplay().getMetrics(metrics);
        }

        // Re-armed with count 1 for each session; overrideConfigCountDown drops it to 0 once,
        // after which overrideConfigCountDownLatchAwait no longer waits.
        mOverrideConfigCountDownLatch = new CountDownLatch(1);
        mConfig.clear();
        // Defaults are 4,000,000 bit/s, 60 frames per second and one I-frame per second, applied
        // before any quality change.
        mConfig.put(KEY_BITRATE, 4000000);
        mConfig.put(KEY_FRAME_RATE, 60);
        mConfig.put(KEY_IFRAME_INTERVAL, 1);
        mEncoder.init(mConfig);
    }

    /**
     * Tries to register the Device's virtual-display watcher and, on success, moves the app once.
     * On failure it retries on a background thread every 50 ms; with retryCount 3 there are at
     * most 4 attempts over about 150 ms of delay, after which it stops silently.
     */
    public void initRotationWatcherAndMoveAPP(int retryCount) {
        if (mDevice.registerVirtualDisplayWatcher()) {
            moveAppToDisplay();
            return;
        }
        if (retryCount <= 0) {
            return;
        }
        // 监听未就绪时延迟重试
        ThreadPoolUtils.postOnBackgroundThread(() -> retryInitRotationWatcher(retryCount), 50L);
    }

    private void retryInitRotationWatcher(int retryCount) {
        initRotationWatcherAndMoveAPP(retryCount - 1);
    }

    /**
     * The P3 wide-colour branch ORs both flags, giving 0x80000400 (-2147482624); otherwise the
     * value is 1024.
     */
    private int getVirtualDisplayFlags() {
        int virtualDisplayFlags = 0;
        if (CastContextProvider.getInstance().isWideColorGamutSupportVersion()) { //P3广色域
            virtualDisplayFlags = VIRTUAL_DISPLAY_FLAG_STE_DISPLAY_P3 | VIRTUAL_DISPLAY_FLAG_TRUSTED;
        } else {
            virtualDisplayFlags = VIRTUAL_DISPLAY_FLAG_TRUSTED;
        }
        EasyLog.c(TAG, "getVirtualDisplayFlags:", virtualDisplayFlags);
        return virtualDisplayFlags;
    }

    /**
     * Returns null when no projection is stored. On the first call it creates the display onto the
     * surface and wakes virtualDisplayCountDownLatchAwait; on later calls it swaps the surface and
     * resizes the existing display.
     */
    VirtualDisplay getOrCreateVirtualDisplay(Rect screenSize,
            Surface surface) {
        EasyLog.h(TAG, "getOrCreateVirtualDisplay");
        if (mMediaProjection == null) {
            EasyLog.d(TAG, "mMediaProjection null");
            return null;
        }
        int width, height;
        // With drawn notification supported, a pending app move is waited for (up to 3 s) first,
        // so the display is not resized while the app is still moving.
        if (GlobalSettings.isUseScreenCoreSdkAndroidU()
                && VivoCommonApiUtil.isDrawnNotifySupported()) {
            if (isMovingApp) {
                isMovingApp = false;
                moveAppCountDownLatchAwait();
            }
            EasyLog.c(TAG, "getOrCreateVirtualDisplay isMovingApp:", isMovingApp, " - ", moveAppType);
            if (moveAppType == 1) {
                try {
                    // This latch is never shared or counted down, so await only returns after its
                    // 100 ms timeout (or on interrupt); it acts as a pause when moveAppType is 1.
                    CountDownLatch countDownLatch = new CountDownLatch(1);
                    countDownLatch.await(100, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    EasyLog.a(TAG, "getOrCreateVirtualDisplay CountDownLatch InterruptedException.");
                }
            }
        }
        if (mActivityManager == null) {
            mActivityManager = CastSource.getInstance().getServiceManager()
                    .getActivityManager();
        }
        // In background-screen mode the size comes from the Device's computed screen info, not
        // from the requested rectangle.
        if (DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
            width = getDevice().getScreenInfo().getSize().getWidth();
            height = getDevice().getScreenInfo().getSize().getHeight();
            EasyLog.h(TAG, "BACKGROUND_SCREEN");
        } else {
            width = screenSize.width();
            height = screenSize.height();
        }
        EasyLog.j(TAG, "Display size：", width, "-", height, "-", metrics.densityDpi);
        if (mVirtualDisplay == null) {
            EasyLog.h(TAG, "createVirtualDisplay");
            EasyLog.c(TAG, "Build.VERSION.SDK_INT:", Build.VERSION.SDK_INT);
            // With the screen-core SDK in use, the display is first registered with
            // DisplayApiUtil; the flag value chosen here depends on the Android T check and is
            // separate from the flags passed to createVirtualDisplay below.
            if(GlobalSettings.isUseScreenCoreSdk()){
                int virtualDisplayFlags = 2359312;
                if (GlobalSettings.isUseScreenCoreSdkAndroidT()) {
                    virtualDisplayFlags = 2361424;
                } else if (GlobalSettings.isUseScreenCoreSdk()) {
                    virtualDisplayFlags = 2359376;
                }
                String packageName = mContext.getApplicationContext().getPackageName();
                EasyLog.c(TAG, "virtualDisplayFlags:", virtualDisplayFlags);
                int displayId = DisplayApiUtil.registerVirtualDisplay(packageName, "vivomirrorscreen", virtualDisplayFlags);
                EasyLog.c(TAG, "registerVirtualDisplayInfo displayId:", displayId , "    packageName:" + packageName);
            }
            int virtualDisplayFlags = getVirtualDisplayFlags();
            mVirtualDisplay = mMediaProjection.createVirtualDisplay(
                    "vivomirrorscreen", width, height, metrics.densityDpi, virtualDisplayFlags, surface, null, null);
            // Wakes any thread blocked in virtualDisplayCountDownLatchAwait now that
            // mVirtualDisplay is set.
            virtualDisplayCountDown();
            // Turns on soft-keyboard display for the new display; releaseAll turns it off again
            // before releasing the display.
            setVirtualDisplaySoftKeyboardStatus(mVirtualDisplay.getDisplay().getDisplayId(), true);
        } else {
            // Resize path: the watcher is registered again and the new surface attached before the
            // size changes, and the previous size is read first so it can be compared afterwards.
            mDevice.registerVirtualDisplayWatcher();
            // Update size of the virtual display.
            mVirtualDisplay.setSurface(surface);
            Point preDisPlay = new Point();
            mVirtualDisplay.getDisplay().getSize(preDisPlay);
            EasyLog.j(TAG, "Display PreSize：", preDisPlay.x, "-", preDisPlay.y);

            // Tells the sink the current insets state (event 1019 carrying mInsetsState) before
            // the resize takes effect.
            ChannelHandler.sendBinaryEventToSink(new StateEvent((short) 1019, getInsetsState()));
            EasyLog.j(TAG, "resize：", width, "-", height, "-", metrics.densityDpi, "-", getInsetsState());
            mVirtualDisplay.resize(width, height, metrics.densityDpi);
            incrementAndGetExitLoadingState(preDisPlay.x, preDisPlay.y, width, height);
        }

        return mVirtualDisplay;
    }

    /**
     * Advances the encoder's exit-loading state when the size did not change, or when no app runs
     * on the virtual display. Example: a resize from 1600x2560 to 1600x2560 advances it, but
     * 2560x1600 to 1600x2560 with an app shown there does not.
     */
    private void incrementAndGetExitLoadingState(int disPlayX, int disPlayY, int width, int height) {
        if (disPlayX == width && disPlayY == height) {
            mEncoder.incrementAndGetExitLoadingState();
        } else if (TextUtils.isEmpty(mirracastPackage())) {
            mEncoder.incrementAndGetExitLoadingState();
        }
    }

    /**
     * 1 by default and after releaseAll; INSETS_NOT_SHOW (0) marks immersion mode.
     */
    private int mInsetsState = 1;
    public final int INSETS_NOT_SHOW = 0;
    public int getInsetsState() {
        return mInsetsState;
    }

    public boolean isImmersionMode() {

        return mInsetsState == INSETS_NOT_SHOW;
    }

    /**
     * 重置投屏任务栈
     */
    public void removeAllTaskForCast() {
        if (TextUtils.isEmpty(mirracastPackage())) {
            return;
        }
        if (mVirtualDisplay != null) {
            // The screen-core SDK path goes through VivoCommonApiUtil; otherwise the
            // ActivityManagerWrapper call is used.
            if (GlobalSettings.isUseScreenCoreSdk()) {
                VivoCommonApiUtil.removeAllTask(mVirtualDisplay.getDisplay().getDisplayId(), false);
            } else {
                mActivityManager.removeAllTasksForCast(mVirtualDisplay
                        .getDisplay().getDisplayId(), false);
            }
        }
    }

    /**
     * Returns 0 when no display exists; 0 is also the id this class passes for the phone's own
     * display in move calls.
     */
    public int getVirtualDisplayId() {
        if (mVirtualDisplay != null) {
            return mVirtualDisplay.getDisplay().getDisplayId();
        }
        return 0;
    }

    /**
     * params must parse as an int, or Integer.valueOf throws NumberFormatException. The level is
     * used both as the density level and, through getVideoSize, as the orientation size; the
     * encoder is marked changed even when no options exist yet.
     */
    public void onConfigChange(String params) {
        int quality = mCurrentQuality = Integer.valueOf(params);
        if (mOptions != null && mDevice != null) {
            mOptions.setDensity(quality);
            mOptions.setOrientation(GlobalSettings.getVideoSize(mCurrentQuality));
            mDevice.refreshScreenInfo(mOptions);
        }
        if (mEncoder != null) {
            mEncoder.setConfigChanged();
        }
    }

    public void onQualitySwitchFinished() {

    }

    public void onConfigChangeMaxSize(SessionReq sessionReq) {
        onConfigChangeMaxSize(sessionReq, false);
    }

    /**
     * The quality level is derived from maxSize against the GlobalSettings thresholds: at or above
     * getVideoSize(2) gives 2, at or above getVideoSize(1) gives 1, otherwise 0. A true
     * isCastSizeChanged suppresses the encoder's config-changed call; callers pass
     * displayInfo.isFullScreen() here.
     */
    public void onConfigChangeMaxSize(SessionReq sessionReq, boolean isCastSizeChanged) {

        EasyLog.c(TAG, "onConfigChangeMaxSize isBackgroundScreen:", isCastSizeChanged,
                "         SessionReq:", sessionReq.toString());
        if (mOptions != null && mDevice != null) {
            EasyLog.a(TAG, "generateDevice MaxSize:" + sessionReq.getMaxSize());
            int maxSize = sessionReq.getMaxSize();
            int quality = 0;
            if (maxSize >= GlobalSettings.getVideoSize(2)) {
                quality = 2;
            } else if (maxSize >= GlobalSettings.getVideoSize(1)) {
                quality = 1;
            } else {
                quality = 0;
            }
            mOptions.setDensity(quality);
            mOptions.setOrientation(maxSize);
            mDevice.refreshScreenInfo(mOptions);
        }

        if (mEncoder != null && !isCastSizeChanged) {
            mEncoder.setConfigChanged();
        }
    }

    /**
     * On API 24 and later, in background or full-screen mode, records the current foreground
     * package in the setting manager's max-app list.
     */
    public void onUpdateDisplayInfoToSource(DisplayInfo displayInfo) {
        EasyLog.c(TAG, "CurrentForeGround pgkName: ",
                PCShareManager.getInstance().getForegroundPackageName());
        if (Build.VERSION.SDK_INT >= 24 && DisplayInfoManager.getInstance().isDisplayBackgroundOrFullScreen()) {
            CastSettingManager.getInstance().setMaxAppInfoList(PCShareManager.getInstance().getForegroundPackageName());
        }
    }

    /**
     * Replaces mOptions for a new session from the sink's request. A parse exception is logged and
     * leaves mOptions partly set, but it is still made visible and the Device, recreated if
     * released, is started with it.
     */
    public void generateDevice(SessionReq sessionReq) {
        mOptions = new DisplayState();
        try {
            EasyLog.a(TAG, "generateDevice MaxSize:" + sessionReq.getMaxSize());
            int maxSize = sessionReq.getMaxSize();
            // Same thresholds as onConfigChangeMaxSize: for example, a maxSize between
            // getVideoSize(1) and getVideoSize(2) gives density 1.
            if (maxSize >= GlobalSettings.getVideoSize(2)) {
                mOptions.setDensity(2);
            } else if (maxSize >= GlobalSettings.getVideoSize(1)) {
                mOptions.setDensity(1);
            } else {
                mOptions.setDensity(0);
            }
            mOptions.setOrientation(maxSize);
            // Enabled only when all three hold: the vivo platform flag, PC-share support and
            // drag-and-drop support in the request.
            mOptions.setEnabled(SystemProperties.isVivo && SystemProperties.isSupportPCShare && sessionReq.isSupportDragAndDrop());
            splitFrame = sessionReq.isSplitFrame();
            noAudio = sessionReq.isNoAudio();

            initMimeType(sessionReq.getMimeType());
        } catch (Exception e) {

            EasyLog.e(TAG, "parse screen_init json error.", e);
        }

        mOptions.setVisible(true);
        if (mDevice == null) {
            mDevice = new Device();
        }
        mDevice.start(mOptions);
    }

    /**
     * Uses a separate DisplayState object, so mOptions and the current level are left unchanged.
     */
    public Size getFrameSize(int level) {
        // Uses a throwaway DisplayState, so it can answer for any level without disturbing the
        // live session; it still needs mDevice to be non-null.
        DisplayState options = new DisplayState();
        options.setDensity(level);
        options.setOrientation(GlobalSettings.getVideoSize(level));
        options.setVisible(true);
        Size size = mDevice.computeVideoSize(options);
        return size;
    }

    public Device getDevice() {
        return mDevice;
    }

    /**
     * Creates a VideoThread on first use, so callers get one even if setScreenFuture was never
     * called.
     */
    public VideoThread getScreenFuture() {

        if (mScreenFuture == null) {
            setScreenFuture(new VideoThread());
        }
        return mScreenFuture;
    }

    public void setScreenFuture(VideoThread screenFuture) {
        mScreenFuture = screenFuture;
    }

    /**
     * Starts the event loop before the encoder so control events have a consumer, then hands the
     * encoder whatever mOptions and mDevice generateDevice last built. The network callback
     * refreshes the screen info and reconfigures the encoder, except in background-screen mode.
     */
    public void startCapture(OnFrameListener listener) {
        mEventController = new EventController(mDevice);
        startEventController(mEventController);
        NetWorkManager.getInstance().setCallBack(new NetworkMonitor.NetStatusCallBack() {
            @Override
            public void statusChange(int status) {
                EasyLog.j(TAG, "netStatus : ", status);
                if (DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
                    return;
                }
                if (mOptions != null && mDevice != null) {
                    mDevice.refreshScreenInfo(mOptions);
                }
                if (mEncoder != null) {
                    mEncoder.setConfigChangedBackgroundScreen();
                }

            }
        });
        mEncoder.setOption(mOptions);
        mEncoder.setDevice(mDevice);
        mEncoder.start(listener);
    }

    /**
     * Cancels with interruption any loop still running, so only one controller loop runs; any
     * exception from runLoop ends the loop and is only logged.
     */
    private void startEventController(final EventController controller) {

        if (mEventFuture != null && !mEventFuture.isDone()) {
            mEventFuture.cancel(true);
            mEventFuture = null;
            EasyLog.m(TAG, "startEventController mEventFuture cancel");
        }

        EasyLog.h(TAG, "startEventController");
        mEventFuture = ThreadPoolUtils
                .postOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            controller.runLoop();
                        } catch (Exception e) {
                            EasyLog.d(TAG, "Event controller stopped");
                        }
                    }
                });
    }

    /**
     * Events arriving before startCapture has created the controller are dropped.
     */
    public void putEvent(ControlEvent event) {
        if (null != mEventController) {
            mEventController.putEvent(event);
        }
    }

    /**
     * Stops the encoder (its exceptions are logged), the controller and the loop task, but keeps
     * the virtual display, the projection and the Device.
     */
    public void stopScreen() {
        if (mEncoder != null) {
            try {
                mEncoder.stop();
            } catch (Exception e) {
                EasyLog.d(TAG, "stopScreen: e " + e);
            }
        }
        if (mEventController != null) {
            mEventController.stop();
        }
        if (mEventFuture != null && !mEventFuture.isDone()) {
            mEventFuture.cancel(true);
            mEventFuture = null;
            EasyLog.m(TAG, "mEventFuture cancel");
        }
    }

    /**
     * Releases the virtual display and the Device but keeps the MediaProjection, so a later
     * session can create a new display from it after generateDevice rebuilds the Device. The
     * controller is stopped only when the encoder exists and its stop did not throw.
     */
    public void stopScreenTemp() {
        try {
            if (mEncoder != null) {
                mEncoder.stop();
                if (mEventController != null) {
                    mEventController.stop();
                }
            }
        } catch (Exception e) {
            EasyLog.d(TAG, "stopScreenTemp: e " + e);
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }

        if (mDevice != null) {
            mDevice.release();
            mDevice = null;
        }
    }

    /**
     * Full teardown: move state and insets are reset first, then capture is stopped. After this,
     * init with a new projection and generateDevice are needed before capturing again.
     */
    public void releaseAll() {
        isMovingApp = false;
        setMoveAppType(0);
        setInsetsState(1);
        stopScreen();
        if (mEventController != null) {
            mEventController.stop();
        }
        if (mVirtualDisplay != null) {
            // Done while mVirtualDisplay still exists: removeAllTaskForCast returns early once the
            // display is gone, so releasing first would leave tasks in place.
            setVirtualDisplaySoftKeyboardStatus(mVirtualDisplay.getDisplay().getDisplayId(), false);
            resetVirtualDisplayTask();
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        if (mDevice != null) {
            mDevice.release();
            mDevice = null;
        }
    }

    public boolean isSplitFrame() {
        return splitFrame;
    }

    public boolean isNoAudio() {
        return noAudio;
    }

    /**
     * Returns the package in the foreground on the virtual display, or "" when there is no display
     * or no foreground app; the screen-core path asks DisplayApiUtil for the display's foreground
     * component.
     */
    public String mirracastPackage() {
        String packageName = "";
        if (mVirtualDisplay != null) {
            if (!GlobalSettings.isUseScreenCoreSdk()) {
                packageName = mActivityManager.getMirracastPackage();
            } else {
                ComponentName componentName = DisplayApiUtil.getForegroundApp(mVirtualDisplay.getDisplay().getDisplayId());
                if (componentName != null) {
                    packageName = componentName.getPackageName();
                }
            }
        }
        EasyLog.c(TAG, "mirracastPackage packageName:", packageName);
        return packageName;
    }

    /**
     * In app-screen mode it marks a move toward the phone (type 1), clears the virtual display's
     * tasks and lets DisplayInfoManager notify the sink; in any other mode it only shows a toast.
     */
    public void mirrorScreen() {
        if (DisplayInfoManager.getInstance().getDisplayInfo().isAppScreen()) {
            setMoveAppType(1);
            removeAllTaskForCast();
            DisplayInfoManager.getInstance().toSinkRemoveAllVirtualAPPUpdateSourceDisplayInfo();
        } else {
            CastSource.getInstance().onScreenToastShow();
        }
    }

    public long getActivityPausedTime() {
        return activityPausedTime.get();
    }

    /**
     * The whitelist value for the foreground package picks the action: 1 mirrors, 2 opens the app
     * screen, 3 opens the music-app screen, and any other value does nothing. A connect-success
     * report is always sent; a move-failure report follows it when the chosen action returned
     * false.
     */
    public void nfcStartApp(NfcStartEvent event) {
        String sourceScreenType;
        if (DisplayInfoManager.getInstance().getDisplayInfo().isAppScreen()) {
            // Source screen type is "2" in app-screen mode and "1" otherwise; the connect type is
            // "1" for full screen and "3" otherwise, but is forced to "1" for supportAppScreen 2.
            sourceScreenType = "2";
        } else {
            sourceScreenType = "1";
        }
        String packageName = PcMirroringUtil.getForegroundPackageName(CastContextProvider.getInstance().getContext());
        int supportAppScreen = SystemConfigAppWhiteManage.getInstance().getSupportAppScreen(packageName);
        boolean result = true;
        EasyLog.c(TAG, "nfcStartApp appScreenType:", supportAppScreen);
        String connectScreenType = DisplayInfoManager.getInstance().getDisplayInfo().isFullScreen() ? "1" : "3";
        if (1 == supportAppScreen) {
            mirrorScreen();
        } else if (2 == supportAppScreen) {
            result = appScreen(event.getMenuHeight(), event.getSize());
            connectScreenType = "1";
        } else if (3 == supportAppScreen) {
            result = musicAppScreen(packageName, event.getMenuHeight(), event.getSize());
        }
        CastSource.getInstance().putReportConnectSuccess("2", connectScreenType, sourceScreenType, packageName, true);
        if (!result) {
            CastSource.getInstance().putCastNfcSwitchAppFailed("MoveAppFailure", "2", sourceScreenType, packageName);
        }
    }

    /**
     * Copies the Device's current display size into the shared DisplayInfo before reconfiguring.
     */
    public void updateToPhoneVirtualDisplay() {
        DisplayInfo displayInfo = DisplayInfoManager.getInstance().getDisplayInfo();
        displayInfo.setSize(mDevice.getDisplayInfo(false).getSize());
        updateVirtualDisplayConfig(displayInfo);
    }

    /**
     * When DisplayInfo is full screen, onConfigChangeMaxSize skips the encoder, but
     * setConfigChanged is called right after in either case.
     */
    public void updateVirtualDisplayConfig(DisplayInfo displayInfo) {
        EasyLog.c(TAG, "updateVirtualDisplayConfig sink Size:", displayInfo.getSize());
        onConfigChangeMaxSize(new SessionReq(), displayInfo.isFullScreen());
        mEncoder.setConfigChanged();
    }

    /**
     * A true isBackgroundScreen moves the phone's foreground app from display 0 onto the virtual
     * display; false moves the virtual display's app back to display 0. The launcher is never
     * moved. In the background direction, any failure clears the virtual display's tasks and tells
     * DisplayInfoManager the move failed.
     */
    public boolean moveToDisplayForVirtualDisplay(boolean isBackgroundScreen) {
        String packageName = "";
        IReportKeyNodeLogCallBack reportKeyNodeLogCallBack;
        if (isBackgroundScreen) {
            setMoveAppType(2);
            packageName = PcMirroringUtil.getForegroundPackageName(CastContextProvider
                    .getInstance().getContext());
            DisplayInfo displayInfo = DisplayInfoManager.getInstance().getDisplayInfo();
            // DisplayInfo keeps any package it already has; the foreground package fills it only
            // when empty.
            if (TextUtils.isEmpty(displayInfo.getPackageName())) {
                displayInfo.setPackageName(packageName);
            }
            reportKeyNodeLogCallBack = ReportKeyNodeLogCallBackManager.getInstance().
                    getReportKeyNodeLogCallBack();
            if (reportKeyNodeLogCallBack != null) {
                reportKeyNodeLogCallBack.onSaveCommonKeyNodeLog("pack_name", packageName);
                reportKeyNodeLogCallBack.onSaveCommonKeyNodeLog("trans", "to virtual");
            }
        } else {
            setMoveAppType(1);
            packageName = mirracastPackage();
            reportKeyNodeLogCallBack = ReportKeyNodeLogCallBackManager.getInstance().
                    getReportKeyNodeLogCallBack();
            if (reportKeyNodeLogCallBack != null) {
                reportKeyNodeLogCallBack.onSaveCommonKeyNodeLog("pack_name", packageName);
                reportKeyNodeLogCallBack.onSaveCommonKeyNodeLog("trans", "to main");
            }
        }
        EasyLog.f(TAG, "start moveToDisplayForVirtualDisplay isBackgroundScreen：",
                isBackgroundScreen, ",packageName:", packageName);
        boolean result = false;
        // When the launcher is the candidate it returns false in both directions; only the
        // background direction also resets the virtual display and reports the failure.
        if (TextUtils.equals(packageName, AppSwitchUtils.LAUNCHER_PACKAGE)) {
            EasyLog.a(TAG, "prevent launcher from moving to virtual screens.");
            if (isBackgroundScreen) {
                resetVirtualDisplayTask();
                DisplayInfoManager.getInstance().moveAPPDefeatedUpdateSourceDisplayInfo();
                return false;
            }
            return result;
        }
        if(mActivityManager == null) {
            mActivityManager = CastSource.getInstance().getServiceManager().getActivityManager();
        }
        // Marks a move in progress so the next getOrCreateVirtualDisplay waits for
        // moveAppCountDown before resizing.
        if (GlobalSettings.isUseScreenCoreSdkAndroidU()
                && VivoCommonApiUtil.isDrawnNotifySupported()) {
            isMovingApp = true;
            mEncoder.setMoveAppVirtualDisplay(true);
        }
        if (isBackgroundScreen) {
            // A move to the virtual display is made only while DisplayInfo still asks for one.
            if (!DisplayInfoManager.getInstance().getDisplayInfo().isMoveApp()) {
                EasyLog.a(TAG, "result isMoveAppToDisplay false. is Display Background Screen false.");
                resetVirtualDisplayTask();
                DisplayInfoManager.getInstance().moveAPPDefeatedUpdateSourceDisplayInfo();
                return false;
            }
            // On Android T it first waits up to 3 s on the move-app latch.
            if (GlobalSettings.isAndroidT()) {
                moveAppCountDownLatchAwait();
            }
            DisplayInfoManager.getInstance().getDisplayInfo().setFirstRotationVirtualDisplay(true);
            CastSource.getInstance().putReceiveConnectionRequestSuccess(packageName);
            if(GlobalSettings.isUseScreenCoreSdk()){
                // Moves from display 0 (the phone) to the virtual display id.
                result = DisplayApiUtil.moveAppToDisplay(mVirtualDisplay.getDisplay().getDisplayId(),0,true,true,packageName);
            } else {
                result = mActivityManager.moveToVirtualDisplay(mVirtualDisplay.getDisplay().getDisplayId(),true, true);
            }
        } else {
            if(GlobalSettings.isUseScreenCoreSdk()){
                if (mVirtualDisplay != null) {
                    // Reversed arguments: the virtual display is the source and display 0 the
                    // target.
                    result = DisplayApiUtil.moveAppToDisplay(0,mVirtualDisplay.getDisplay().getDisplayId(), true, true, packageName);
                } else {
                    EasyLog.m(TAG, "mVirtualDisplay is null");
                }
            } else {
                result = mActivityManager.moveToVirtualDisplay(0, true, true);
            }
        }
        if (!result && isBackgroundScreen) {
            resetVirtualDisplayTask();
            DisplayInfoManager.getInstance().moveAPPDefeatedUpdateSourceDisplayInfo();
        }
        // Orientation and override config are refreshed only after a successful move onto the
        // virtual display.
        if (isBackgroundScreen && result) {
            updateOrientationForVirtual(false);
        }
        EasyLog.f(TAG, "result moveToDisplayForVirtualDisplay:", result,
                ",isBackgroundScreen：", isBackgroundScreen, ",packageName:", packageName);
        return result;
    }

    /**
     * With false and a layout other than full app screen, it only resets the override config with
     * -1 (when reset is supported or override is not active). Otherwise it needs app-screen mode
     * and a multiple-window app on the virtual display, then sends a requested orientation:
     * portrait for window app screens, else the sink's orientation, adding an override sized by
     * the sink's max side for landscape.
     */
    private void updateOrientationForVirtual(boolean isMoveingBackDisPlay) {
        if (!isMoveingBackDisPlay && !DisplayInfoManager.getInstance().isFullAppScreen()) {
            EasyLog.c(TAG, "updateOrientationForVirtual is not full app screen and flag = ", isMoveingBackDisPlay);
            if (VivoCommonApiUtil.isOverrideConfigResetSupported() ||
                    !CastContextProvider.getInstance().isOverrideMultipleWindowConfig()) {
                updateOverrideConfig(-1);
            }
            return;
        }
        if (!DisplayInfoManager.getInstance().getDisplayInfo().isAppScreen()) {
            EasyLog.a(TAG, "updateOrientationForVirtual is not app screen.");
            return;
        }
        if (!SystemConfigAppWhiteManage.isMultipleWindowApp(mirracastPackage())) {
            EasyLog.a(TAG, "updateOrientationForVirtual is not multiple window app screen.   ");
            return;
        }
        // Portrait is the default when the sink has not reported its device info.
        int sinkOrientation = Configuration.ORIENTATION_PORTRAIT;
        if (mSinkDeviceInfo != null) {
            sinkOrientation = mSinkDeviceInfo.orientation;
        }
        if (DisplayInfoManager.getInstance().isWindowAppScreen()) {
            sinkOrientation = Configuration.ORIENTATION_PORTRAIT;
        } else {
            mEncoder.setMoveAppVirtualDisplay(true);
            if (sinkOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                updateOverrideConfig(getSinkDeviceInfo().getMaxWidthHeight());
            }
        }
        int displayId= getVirtualDisplayId();
        ActivityManagerWrapper.getCastManager().setRequestOrientation(displayId,
                sinkOrientation);
        EasyLog.c(TAG, "setRequestOrientation displayId:", displayId,
                "    requestedOrientation:", sinkOrientation);
    }

    /**
     * Sends the minimum width under the bundle key "spec" together with the cached whitelist XML
     * for the virtual display; the returned code is checked by verifyOverrideConfigCode.
     */
    private void updateOverrideConfig(int minWidthForVirtualMlands) {
        Map<String, Bundle> args = new HashMap<>();
        Bundle data = new Bundle();
        data.putInt("minWidthForVirtualMlands", minWidthForVirtualMlands);
        args.put("spec", data);
        String xmlData = getXmlDataStr();
        int overrideConfigCode = CastSource.getInstance().getServiceManager().getActivityManager().initOverrideConfigs(
                CastContextProvider.getInstance().getContext(), getVirtualDisplayId(), args, xmlData);
        EasyLog.c(TAG, "updateOverrideConfig", minWidthForVirtualMlands, "  overrideConfigCode:", overrideConfigCode);
        verifyOverrideConfigCode(overrideConfigCode);
    }

    /**
     * A code of 0 needs nothing. A nonzero code while multiple-window override is on switches the
     * override off and notifies the sink with event 1026; since the flag is then cleared, later
     * nonzero codes only return.
     */
    public void verifyOverrideConfigCode(int overrideConfigCode) {
        if (overrideConfigCode == 0) {
            return;
        }
        if (!CastContextProvider.getInstance().isOverrideMultipleWindowConfig()) {
            return;
        }
        CastContextProvider.getInstance().setOverrideMultipleWindowConfig(false);
        CastSource.getInstance().sendBinaryEventToSink(new BinaryEvent((short) 1026));
    }

    /**
     * Notifies the sink (event 1018) before switching DisplayInfoManager to full app screen with
     * the menu height and pad size, reconfigures the encoder, then moves the foreground app. On
     * success the app's package is recorded and DisplayInfo is sent as type 1015.
     */
    public boolean appScreen(int menuHeight, Size phonePadSize) {

        ChannelHandler.sendBinaryEventToSink(new BinaryEvent((short)1018));

        DisplayInfoManager.getInstance().updateToAppScreenFull(2, menuHeight, phonePadSize);

        DisplayInfo displayInfo = DisplayInfoManager.getInstance().getDisplayInfo();
        EasyLog.c(TAG, "StartApp sink Size:", displayInfo.getSize());
        onConfigChangeMaxSize(new SessionReq(), displayInfo.isFullScreen());
        mEncoder.setConfigChanged();
        boolean result = moveToDisplayForVirtualDisplay(true);
        if (result) {
            displayInfo.setVirtualDisplayPackageName(mirracastPackage());
            displayInfo.mType = 1015;
            ChannelHandler.sendBinaryEventToSink(displayInfo);
        }
        return result;
    }

    /**
     * A full-screen sink gets the full app-screen layout; otherwise the app-screen size follows
     * the phone's orientation. Example: a Device size of 1080x2400 becomes 2400x1080 in landscape
     * and 1080x2400 in portrait. DisplayInfo is sent to the sink whether or not the move worked.
     */
    public boolean musicAppScreen(String packageName, int menuHeight, Size phonePadSize) {
        DisplayInfo displayInfo;
        SessionReq sessionReq;
        if (DisplayInfoManager.getInstance().getDisplayInfo().isFullScreen()) {
            DisplayInfoManager.getInstance().updateToAppScreenFull(2, menuHeight, phonePadSize);
            displayInfo = DisplayInfoManager.getInstance().getDisplayInfo();
            EasyLog.c(TAG, "StartApp sink Size:", displayInfo.getSize());
            sessionReq = new SessionReq();
        } else {
            DisplayInfoManager.getInstance().updateToAppScreen(2);
            displayInfo = DisplayInfoManager.getInstance().getDisplayInfo();
            Size size = mDevice.getDisplayInfo(false).getSize();
            int width = Math.max(size.getWidth(), size.getHeight());
            int height = Math.min(size.getWidth(), size.getHeight());
            if(GetSystemPropertiesUtils.getOrientationFromDisplay(CastContextProvider.getInstance().getContext()) == Configuration.ORIENTATION_LANDSCAPE) {
                displayInfo.setSize(new Size(width, height));
            } else {
                displayInfo.setSize(new Size(height, width));
            }
            sessionReq = new SessionReq();
        }
        onConfigChangeMaxSize(sessionReq, displayInfo.isFullScreen());
        mEncoder.setConfigChanged();

        CastSource.getInstance().putReceiveConnectionRequestSuccess(packageName);
        boolean result = false;
        // Orientation is refreshed after a successful move only on the screen-core SDK path.
        if(GlobalSettings.isUseScreenCoreSdk()){
            result = DisplayApiUtil.moveAppToDisplay(mVirtualDisplay.getDisplay().getDisplayId(),0,true,true,packageName);
            if (result) {
                updateOrientationForVirtual(false);
            }
        } else {
            result = mActivityManager.moveToVirtualDisplay(mVirtualDisplay
                    .getDisplay().getDisplayId(), true,true);
        }
        EasyLog.f(TAG, "result moveToDisplayForVirtualDisplay MUSIC_APP_SCREEN:", result,
                ",isBackgroundScreen：", true, ",packageName:", packageName);

        DisplayInfo displayInfo1 = DisplayInfoManager.getInstance().getDisplayInfo();
        if (result) {
            displayInfo1.setVirtualDisplayPackageName(mirracastPackage());
        }
        ChannelHandler.sendBinaryEventToSink(displayInfo1);
        return result;
    }

    /**
     * Blocks only a full or app screen requested while in background-screen mode, and only when
     * the phone lacks background-screen support or is in split-screen or freeform mode.
     */
    private boolean isBlockAppScreen(DisplayInfo displayInfo) {
        if (DisplayInfoManager.getInstance().isDisplayBackgroundScreen()
                && (displayInfo.isFullScreen() || displayInfo.isAppScreen())) {
            if (!GlobalSettings.isSupportBackgroundScreenPhone()) {
                return true;
            }
            if (ServiceManager.isInSplitScreenMode()) {
                return true;
            }
            if (CastSource.getInstance().getServiceManager()
                    .isInFreeformWindowMode(CastContextProvider.getInstance().getContext())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Synchronized with the other monitor users such as moveAppToDisplay, so the shared
     * DisplayInfo is not changed mid-move. A blocked request is downgraded to full screen and
     * reported to the sink, but processing still continues below.
     */
    public synchronized void setDisplayInfo(DisplayInfo displayInfo) {
        if (displayInfo == null) {
            EasyLog.m(TAG, "mDisplayInfo is null");
            return;
        }
        if (isBlockAppScreen(displayInfo)) {
            EasyLog.a(TAG, "isSplitScreenModeActivated  is true.");
            DisplayInfoManager.getInstance().updateToFullScreen(displayInfo.getPackageName());
            CastSource.getInstance().setNFCFullAppScreenConnect(false);
            String displayInfoStr = new Gson().toJson(displayInfo);
            // New message mode sends binary events (1005, then DisplayInfo as 1015); otherwise the
            // older text commands are sent.
            if (CastContextProvider.getInstance().isNewMsgCmd()) {
                ChannelHandler.sendBinaryEventToSink(new BinaryEvent((short) 1005));
                displayInfo.mType = 1015;
                ChannelHandler.sendBinaryEventToSink(displayInfo);
            } else {
                ChannelHandler.sendTextMessageToSink("PHONE_TO_PAD_EXIT_LOADING:");
                ChannelHandler.sendTextMessageToSink("PHONE_TO_PAD_UPDATE_DISPLAY_INFO:" + displayInfoStr);
            }
        }
        UserAttention.getInstance().setAttention(2);
        EasyLog.c(TAG, "setConfigChangedBackgroundScreen isLargeScreen:", displayInfo.isFullScreen());
        // Link pull-up (except on Pad OS2) switches to background screen with the virtual
        // display's app, but only when such an app exists.
        if (displayInfo.isLinkPullUp() && !CastContextProvider.getInstance().isAdaptPadOS2()) {
            String packageName = ScreenCaptureManager.getInstance().mirracastPackage();
            if (!TextUtils.isEmpty(packageName)) {
                DisplayInfoManager.getInstance().updateToBackgroundScreen(packageName);
                String displayInfoStr = new Gson().toJson(displayInfo);
                if (CastContextProvider.getInstance().isNewMsgCmd()) {
                    displayInfo.mType = 1015;
                    ChannelHandler.sendBinaryEventToSink(displayInfo);
                } else {
                    ChannelHandler.sendTextMessageToSink("PHONE_TO_PAD_UPDATE_DISPLAY_INFO:" + displayInfoStr);
                }
            }
        }
        // On Pad OS2, outside full app screen, the size comes from the Device; for a window app
        // not being moved, it is oriented by the virtual display's current shape, or by the phone
        // when no display exists. Example: a Device size of 1080x2400 with a 2400x1080 virtual
        // display becomes 2400x1080.
        if (CastContextProvider.getInstance().isAdaptPadOS2()
                && !DisplayInfoManager.getInstance().isDisplayFullAppScreen()) {
            Size size = mDevice.getDisplayInfo(false).getSize();
            if (!displayInfo.isMoveApp() && DisplayInfoManager.getInstance().isWindowAppScreen()) {
                int width = Math.max(size.getWidth(), size.getHeight());
                int height = Math.min(size.getWidth(), size.getHeight());
                Point preDisPlay = new Point();
                int orientation;
                if (mVirtualDisplay != null) {
                    mVirtualDisplay.getDisplay().getSize(preDisPlay);
                    EasyLog.j(TAG, "mVirtualDisplay PreSize：", preDisPlay.x, "-", preDisPlay.y);
                    orientation = preDisPlay.x > preDisPlay.y
                            ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
                } else {
                    orientation = GetSystemPropertiesUtils.getOrientationFromDisplay(CastContextProvider.getInstance().getContext());
                }
                size = orientation == Configuration.ORIENTATION_LANDSCAPE ? new Size(width, height) : new Size(height, width);
            }
            displayInfo.setSize(size);
        }
        if (CastSource.getInstance().isNFCFullAppScreenConnect()) {
            // For an NFC full-app connection in background mode with nothing on the virtual
            // display, DisplayInfo is turned into a move request so that moveAppToDisplay will
            // move the foreground app.
            if (DisplayInfoManager.getInstance().isDisplayBackgroundScreen()
                    && !DisplayInfoManager.getInstance().isMoveAppVirtualScreen()
                    && TextUtils.isEmpty(ScreenCaptureManager.getInstance().mirracastPackage())) {
                EasyLog.a(TAG, "update displayInfo moveApp true.");
                displayInfo.setMoveApp(true);
                displayInfo.setLinkPullUp(false);
                mEncoder.setConfigChangedBackgroundScreen();
            }
            // Mirror mode ends the NFC full-app connection state.
            if (DisplayInfoManager.getInstance().isDisplayMirrorScreen()) {
                CastSource.getInstance().setNFCFullAppScreenConnect(false);
            }
        }
        EasyLog.c(TAG, "setDisplayInfo sink Size:", displayInfo.getSize());
        // When drawn notification is supported, an app screen with no pending move marks a move
        // onto the virtual display (type 2) and advances exit-loading, so the encoder does not
        // wait for a move that will not come.
        if (GlobalSettings.isUseScreenCoreSdkAndroidU() && VivoCommonApiUtil.isDrawnNotifySupported()
                && displayInfo.isAppScreen() && !displayInfo.isMoveApp()) {
            mEncoder.setMoveAppVirtualDisplay(true);
            setMoveAppType(2);
            mEncoder.incrementAndGetExitLoadingState();
        }
        onConfigChangeMaxSize(new SessionReq(), displayInfo.isFullScreen());
        // Background-screen cases (on Pad OS2 only when an app is on the virtual screen) use the
        // background-screen reconfigure and return early; other cases hide the soft input and, on
        // Pad OS2, do a full reconfigure.
        if (CastContextProvider.getInstance().isAdaptPadOS2()) {
            if (mEncoder != null && DisplayInfoManager.getInstance().isDisplayBackgroundScreen()
                    && DisplayInfoManager.getInstance().isMoveAppVirtualScreen()) {
                mEncoder.setConfigChangedBackgroundScreen();
                CastSource.getInstance().setHideSoftInput();
                return;
            }
        } else if (mEncoder != null && DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
            mEncoder.setConfigChangedBackgroundScreen();
            CastSource.getInstance().setHideSoftInput();
            return;
        }
        CastSource.getInstance().setHideSoftInput();
        if (CastContextProvider.getInstance().isAdaptPadOS2()) {
            mEncoder.setConfigChanged();
        }
    }

    /**
     * Forces full screen for DisplayInfo's current package, refreshes the Device with the current
     * options and notifies the sink in whichever protocol is active.
     */
    public void setDisplayScreenFull() {
        DisplayInfo displayInfo = DisplayInfoManager.getInstance().getDisplayInfo();
        DisplayInfoManager.getInstance().updateToFullScreen(displayInfo.getPackageName());
        mDevice.refreshScreenInfo(mOptions);
        // 通知接收端
        String displayInfoStr = new Gson().toJson(displayInfo);
        if (CastContextProvider.getInstance().isNewMsgCmd()) {
            ChannelHandler.sendBinaryEventToSink(new BinaryEvent((short)1005));
            displayInfo.mType = 1015;
            ChannelHandler.sendBinaryEventToSink(displayInfo);
        } else {
            ChannelHandler.sendTextMessageToSink("PHONE_TO_PAD_EXIT_LOADING:");
            ChannelHandler.sendTextMessageToSink("PHONE_TO_PAD_UPDATE_DISPLAY_INFO:" + displayInfoStr);
        }
    }

    /**
     * Re-applies the current options after an insets change so the next frames use the new layout.
     */
    public void updateScreenInfoInsetsState() {
        EasyLog.c(TAG, "updateScreenInfoInsetsState getInsetsState:", getInsetsState());
        if (mOptions != null && mDevice != null) {
            mDevice.refreshScreenInfo(mOptions);
        }
        if (mEncoder != null) {
            mEncoder.setConfigChanged();
        }
    }

    /**
     * After sizeCheck the larger side becomes the request's maxSize; for example, 1728x1080 gives
     * 1728.
     */
    public void updateConfigChangeMaxSize() {
        DisplayInfo displayInfo = DisplayInfoManager.getInstance().getDisplayInfo();
        sizeCheck(displayInfo);
        SessionReq sessionReq = new SessionReq();
        sessionReq.setMaxSize(Math.max(displayInfo.getSize().getWidth(),displayInfo.getSize().getHeight()));
        onConfigChangeMaxSize(sessionReq, displayInfo.isFullScreen());
    }

    /**
     * Only in background-screen mode: if either side exceeds the codec limits, it scales so the
     * shorter side equals getSupportMaxSmtWith. Example with limit 1080: 2560x1600 scales by 0.675
     * to 1728x1080, both multiples of 8, so it is applied; 2400x1600 gives 1620x1080, and 1620 % 8
     * = 4, so the original size stays.
     */
    private void sizeCheck(DisplayInfo displayInfo) {
        if (!DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
            return;
        }
        Size size = displayInfo.getSize();
        if (size == null) {
            EasyLog.m(TAG, "size is null");
            return;
        }
        MediaCodecParamUtil mediaCodecParamUtil = MediaCodecParamUtil.getInstance();
        mediaCodecParamUtil.updateSupportMaxSize();
        int preWidth = size.getWidth();
        int preheight = size.getHeight();

        int width = preWidth;
        int height = preheight;

        if (preWidth > mediaCodecParamUtil.getSupportMaxSmtWith()
                || preheight > mediaCodecParamUtil.getSupportMaxSmtHeight()) { //按支持的最大尺寸等比缩放
            int miniWidth = Math.min(preWidth, preheight);
            float scale = ((float)mediaCodecParamUtil.getSupportMaxSmtWith()) / ((float)miniWidth);
            if (preWidth > preheight) {
                width = (int)(preWidth * scale);
                height = mediaCodecParamUtil.getSupportMaxSmtWith();
            } else {
                width = mediaCodecParamUtil.getSupportMaxSmtWith();
                height = (int)(preheight * scale);
            }
        }

        EasyLog.j(TAG, "sizeCheck preWidth = ", preWidth, ", preHeight = ", preheight,"; width = ",
                width, ", height = ", height);

        // The new size is applied only when both sides changed and both are multiples of 8.
        if (width != preWidth && height != preheight && width % 8 == 0 && height % 8 == 0) {
            displayInfo.setSize(new Size(width, height));
        }
    }

    /**
     * Checks that the requested package is really in the foreground. Window app screens and modes
     * other than background or full screen are returned unchanged. On a mismatch outside Pad OS2,
     * the foreground app's whitelist status picks background screen or full screen, and the sink
     * is told.
     */
    public DisplayInfo verifyOpenFullScreenType(DisplayInfo displayInfo) {
        if (DisplayInfoManager.getInstance().isWindowAppScreen()) {
            return displayInfo;
        }
        if (!DisplayInfoManager.getInstance().isDisplayBackgroundOrFullScreen()) {
            return displayInfo;
        }
        String packageName = displayInfo.getPackageName();
        // A null or launcher package may mean the app has not resumed yet, so it waits up to 300
        // ms on this monitor; delayMoveAppNotifyAll can end the wait early.
        if (packageName == null || TextUtils.equals(packageName, AppSwitchUtils.LAUNCHER_PACKAGE)) {
            try {
                synchronized (this) {
                    this.wait(300);
                }
            } catch (InterruptedException e) {
                EasyLog.m(TAG, "verifyOpenFullScreenType: e " + e);
            }
        }
        String resumedPackageName = PcMirroringUtil.getForegroundPackageName(CastContextProvider.getInstance().getContext());
        PCShareManager.getInstance().setForegroundPackage(resumedPackageName);
        EasyLog.c(TAG, "resumedPackageName:", resumedPackageName, "  packageName:", packageName);
        if (TextUtils.equals(resumedPackageName, packageName) || CastContextProvider.getInstance().isAdaptPadOS2()) {
            displayInfo.setPackageName(resumedPackageName);
            return displayInfo;
        }
        String displayInfoStr;
        if (SystemConfigAppWhiteManage.isOpenBackgroundScreenApp(resumedPackageName)) {
            DisplayInfoManager.getInstance().updateToBackgroundScreen(resumedPackageName);
            displayInfoStr = new Gson().toJson(displayInfo);
            if (CastContextProvider.getInstance().isNewMsgCmd()) {
                displayInfo.mType = 1015;
                ChannelHandler.sendBinaryEventToSink(displayInfo);
            } else {
                ChannelHandler.sendTextMessageToSink("PHONE_TO_PAD_UPDATE_DISPLAY_INFO:" + displayInfoStr);
            }
        } else {
            DisplayInfoManager.getInstance().updateToFullScreen(resumedPackageName);
            displayInfoStr = new Gson().toJson(displayInfo);
            if (CastContextProvider.getInstance().isNewMsgCmd()) {
                ChannelHandler.sendBinaryEventToSink(new BinaryEvent((short) 1005));
                displayInfo.mType = 1015;
                ChannelHandler.sendBinaryEventToSink(displayInfo);
            } else {
                ChannelHandler.sendTextMessageToSink("PHONE_TO_PAD_EXIT_LOADING:");
                ChannelHandler.sendTextMessageToSink("PHONE_TO_PAD_UPDATE_DISPLAY_INFO:" + displayInfoStr);
            }
        }
        return displayInfo;
    }

    public void setActivityPausedTime() {
        activityPausedTime.set(System.currentTimeMillis());
    }

    /**
     * Screen type 2 never delays, and neither does a pause more than 1000 ms ago. Otherwise it
     * waits up to 300 ms (ended early by delayMoveAppNotifyAll) and returns true; for example, a
     * pause 400 ms ago causes a wait and then true.
     */
    public boolean isDelayMoveAppToDisplay(int screenType) {
        if (2 == screenType) {
            return false;
        }
        long differenceTime = (System.currentTimeMillis() - getActivityPausedTime());
        EasyLog.c(TAG, "isDelayMoveAppToDisplay differenceTime:", differenceTime);
        if (differenceTime > 1000) {
            return false;
        }
        try {
            synchronized (this) {
                this.wait(300);
            }
        } catch (InterruptedException e) {
            EasyLog.m(TAG, "isDelayMoveAppToDisplay: e " + e);
        }
        EasyLog.a(TAG, "isDelayMoveAppToDisplay return true.");
        return true;
    }

    /**
     * Wakes every thread in the 300 ms waits of isDelayMoveAppToDisplay or
     * verifyOpenFullScreenType.
     */
    public void delayMoveAppNotifyAll() {
        EasyLog.a(TAG, "delayMoveAppNotifyAll");
        synchronized (this) {
            this.notifyAll();
        }
    }

    /**
     * Decides, after the virtual display exists, whether to move the foreground app onto it, move
     * the app back, or leave background-screen mode. It needs the display, the SDK's
     * virtual-display state and DisplayInfo, and is synchronized with setDisplayInfo.
     */
    public synchronized void moveAppToDisplay() {
        EasyLog.a(TAG, "moveAppToDisplay");
        DisplayInfo displayInfo = DisplayInfoManager.getInstance().getDisplayInfo();

        if (mVirtualDisplay == null) {
            EasyLog.a(TAG, " mVirtualDisplay is null ");
            return;
        }
        if (!VivoCastSdkInit.getInstance().getVirtualDisplayState()) {
            EasyLog.a(TAG, " VirtualDisplay is not yet created!");
            return;
        }
        if (displayInfo == null) {
            EasyLog.a(TAG, " mDisplayInfo is null ");
            return;
        }

        boolean result = true;
        // Pad OS2 path with a pending move: if the app-screen setting is off, or mirror mode has
        // nothing on the virtual display, everything is cleared; otherwise the move direction is
        // chosen and this path always ends here.
        if (CastContextProvider.getInstance().isAdaptPadOS2() && displayInfo.isMoveApp()) {
            if (!VivoCastSdkInit.getInstance().isSettingAppScreenState()) {
                EasyLog.a(TAG, "appScreen is close");
                resetVirtualDisplayTask();
                DisplayInfoManager.getInstance().toSinkRemoveAllVirtualAPPUpdateSourceDisplayInfo();
                return;
            }
            if (DisplayInfoManager.getInstance().isDisplayMirrorScreen() && TextUtils.isEmpty(ScreenCaptureManager.getInstance().mirracastPackage())) {
                DisplayInfoManager.getInstance().toSinkRemoveAllVirtualAPPUpdateSourceDisplayInfo();
                return;
            }
            boolean isMoveToBackScreen = DisplayInfoManager.getInstance().isMoveAppVirtualScreen();
            // An empty virtual display means the only useful move is onto it.
            if (!isMoveToBackScreen && TextUtils.isEmpty(ScreenCaptureManager.getInstance().mirracastPackage())) {
                isMoveToBackScreen = true;
            }
            if (moveToDisplayForVirtualDisplay(isMoveToBackScreen)) {
                if (!isMoveToBackScreen) {
                    // After a move back, an empty virtual display reports success to the sink; if
                    // an app remains there, the layout switches to app screen and the encoder is
                    // reconfigured for it.
                    if (TextUtils.isEmpty(ScreenCaptureManager.getInstance().mirracastPackage())) {
                        DisplayInfoManager.getInstance().toSinkMoveAPPSuccessUpdateSourceDisplayInfo();
                    } else {
                        DisplayInfoManager.getInstance().getDisplayInfo().setAppScreen(true);
                        onConfigChangeMaxSize(new SessionReq(), displayInfo.isFullScreen());
                        if (mEncoder != null) {
                            mEncoder.setConfigChangedBackgroundScreen();
                        }
                    }
                }
            }
            return;
        }
        if (displayInfo.isLinkPullUp()) {
            String packageName = PcMirroringUtil.getForegroundPackageName(CastContextProvider.getInstance().getContext());
            // Link pull-up with the launcher in front and nothing on the virtual display ends
            // background-screen mode.
            if (TextUtils.isEmpty(ScreenCaptureManager.getInstance().mirracastPackage())
                    && TextUtils.equals(packageName, AppSwitchUtils.LAUNCHER_PACKAGE)) {
                EasyLog.a(TAG, "exit BACKGROUND_SCREEN");
                if (CastContextProvider.getInstance().isAdaptPadOS2()) {
                    if (CastContextProvider.getInstance().isNewMsgCmd()) {
                        ChannelHandler.sendBinaryEventToSink(new BinaryEvent((short) 1004));
                    } else {
                        ChannelHandler.sendTextMessageToSink("PHONE_TO_PAD_EXIT_BACKGROUND_SCREEN:");
                    }
                } else {
                    DisplayInfoManager.getInstance().toSinkRemoveAllVirtualAPPUpdateSourceDisplayInfo();
                }
                return;
            }
            // Link pull-up otherwise continues only when a move is pending and DisplayInfo is NFC
            // full screen.
            if (!displayInfo.isMoveApp() || !displayInfo.isNFCFullScreen()) {
                EasyLog.a(TAG, " mDisplayInfo  NoLinkPullUp is true && NFCFullScreen is false");
                return;
            }
        }
        if (DisplayInfoManager.getInstance().isDisplayFullScreen()) {
            EasyLog.a(TAG, " mDisplayInfo is FullScreen ");
            return;
        }
        // Any mode other than full or background screen clears the virtual display and tells the
        // sink.
        if (!DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
            EasyLog.a(TAG, "isDisplayBackgroundScreen is false exit BACKGROUND_SCREEN");
            resetVirtualDisplayTask();
            DisplayInfoManager.getInstance().toSinkRemoveAllVirtualAPPUpdateSourceDisplayInfo();
            return;
        }
        if (displayInfo.isMoveApp()) {
            String packageName = PcMirroringUtil.getForegroundPackageName(CastContextProvider.getInstance().getContext());
            EasyLog.c(TAG, "packageName:", packageName);
            // Only whitelisted apps are moved; the direction comes from isFullScreen.
            if (SystemConfigAppWhiteManage.isOpenBackgroundScreenApp(packageName)) {
                result = moveToDisplayForVirtualDisplay(displayInfo.isFullScreen());
            } else if (displayInfo.isLinkPullUp()) {
                if (CastContextProvider.getInstance().isAdaptPadOS2()) {
                    if (CastContextProvider.getInstance().isNewMsgCmd()) {
                        ChannelHandler.sendBinaryEventToSink(new BinaryEvent((short)1004));
                    } else {
                        ChannelHandler.sendTextMessageToSink("PHONE_TO_PAD_EXIT_BACKGROUND_SCREEN:");
                    }
                } else {
                    DisplayInfoManager.getInstance().toSinkRemoveAllVirtualAPPUpdateSourceDisplayInfo();
                }
            } else {
                EasyLog.a(TAG, "moveAppToDisplay isLinkPullUp false");
            }
            // result starts as true, so the pending-move flag is also cleared on the exit and
            // log-only branches.
            if (result) {
                displayInfo.setMoveApp(false);
            }
        } else {
            EasyLog.a(TAG, "isMoveAppToDisplay false");
            // With no pending move, only the orientation of the app already on the virtual display
            // is refreshed.
            updateOrientationForVirtual(true);
        }
    }

    public void sendSinkExitLoading() {
        mEncoder.sendSinkExitLoading();
    }

    public void overrideConfigCountDown() {
        if (mOverrideConfigCountDownLatch == null) {
            return;
        }
        mOverrideConfigCountDownLatch.countDown();
    }

    /**
     * Waits only for a multiple-window app in full app screen whose sink is landscape or unknown.
     * Because the latch is re-armed only by init and drops to 0 on the first
     * overrideConfigCountDown, the wait of at most 1500 ms happens at most until that first count
     * down per session.
     */
    public void overrideConfigCountDownLatchAwait() {
        if (!DisplayInfoManager.getInstance().isFullAppScreen()) {
            return;
        }
        if (!SystemConfigAppWhiteManage.isMultipleWindowApp(DisplayInfoManager.getInstance().getDisplayInfo().getPackageName())) {
            return;
        }
        if (mSinkDeviceInfo != null && mSinkDeviceInfo.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        if (mOverrideConfigCountDownLatch != null && mOverrideConfigCountDownLatch.getCount() == 1) {
            try {
                EasyLog.a(TAG, "overrideConfigCountDownLatchAwait wait for request move app latch");
                mOverrideConfigCountDownLatch.await(1500, TimeUnit.MILLISECONDS);
                EasyLog.a(TAG, "overrideConfigCountDownLatchAwait request move app latch has been counted down");
            } catch (InterruptedException e) {
                EasyLog.m(TAG, "overrideConfigCountDownLatchAwait: e " + e);
            }
        }
    }

    public void requestKeyFrame() {
        mEncoder.requestKeyFrame();
    }

    /**
     * Acts only when mDeviceType is 0, on the Android R screen-core path, and for display ids of
     * 90000 or above; every other case returns without a call.
     */
    private void setVirtualDisplaySoftKeyboardStatus(int displayId, boolean show) {
        if (CastSource.getInstance().mDeviceType != 0) {
            return;
        }
        if (!GlobalSettings.isUseScreenCoreSdkAndroidR()) {
            return;
        }
        if (displayId < 90000) {
            return;
        }
        CastSource.getInstance().getServiceManager().getWindowManager().setShouldShowIme(displayId, show);
    }

    public void resetVirtualDisplayTask() {
        removeAllTaskForCast();
    }

    public boolean isEncoderRunning() {
        return mEncoder.isRunning();
    }

    public void setInsetsState(int insetsState) {
        mInsetsState = insetsState;
    }

    /**
     * Updates with the same orientation are ignored even if the size changed; the first report is
     * always stored. For a multiple-window app in full app screen, the sink's width and height
     * become the DisplayInfo size, then the encoder and the virtual display's orientation are
     * updated.
     */
    public void setSinkDeviceInfo(SinkDeviceInfo sinkDeviceInfo) {
        synchronized (this) {
            if (mSinkDeviceInfo != null
                    && mSinkDeviceInfo.orientation == sinkDeviceInfo.orientation) {
                EasyLog.a(TAG, "setSinkDeviceInfo orientation not change.");
                return;
            }
            mSinkDeviceInfo = sinkDeviceInfo;
            if (!DisplayInfoManager.getInstance().isFullAppScreen()) {
                EasyLog.a(TAG, "setSinkDeviceInfo is not full app screen.");
                return;
            }
            if (!SystemConfigAppWhiteManage.isMultipleWindowApp(
                    ScreenCaptureManager.getInstance().mirracastPackage())) {
                EasyLog.a(TAG, "setSinkDeviceInfo is not multiple window app screen.");
                return;
            }
            DisplayInfo displayInfo = DisplayInfoManager.getInstance().getDisplayInfo();
            displayInfo.setSize(new Size(sinkDeviceInfo.width, sinkDeviceInfo.height));
            onConfigChangeMaxSize(new SessionReq(), displayInfo.isFullScreen());
            mEncoder.setConfigChanged();
            updateOrientationForVirtual(false);
        }
    }

    public SinkDeviceInfo getSinkDeviceInfo() {
        return mSinkDeviceInfo;
    }

    public void setMoveAppType(int moveAppType) {
        this.moveAppType = moveAppType;
    }

    /**
     * Passes the encoder's special data through unchanged.
     */
    public byte[] getSpecialData() {
        return mEncoder.getSpecialData();
    }
}
