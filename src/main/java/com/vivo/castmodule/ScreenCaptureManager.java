/*
 * Runs the phone side of a cast session. It keeps a MediaProjection, creates and resizes a virtual
 * display that feeds the H264Encoder, and moves the foreground app between the default display (id
 * 0) and that virtual display as display-info updates arrive from the sink. One singleton instance
 * holds all of this as shared state, read and written from several threads, so some methods are
 * synchronized and some use wait/notify on the instance. The expected order is: initialize
 * (projection, context, metrics, appLatch), then generateDevice (sessionConfig and device), then
 * startSession (event loop and encoder), then getOrCreateVirtualDisplay. stopMirroring tears all
 * of it down, and three CountDownLatch fields hand off between the threads.
 */
package com.vivo.castmodule;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.common.VivoCastSdkInit;
import com.vivo.castsdk.common.bean.Device;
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
import com.vivo.castsdk.sdk.common.utils.FtDeviceInfo;
import com.vivo.castsdk.sdk.common.utils.GetSystemPropertiesUtils;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.castsdk.source.PCShareManager;
import com.vivo.easy.logger.EasyLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A screen capture manager for Cast.
 */
public class ScreenCaptureManager {

    private static final String TAG = "ScreenCaptureManager";

    /**
     * Static, so it is shared by every session. initMimeType replaces it with
     * GlobalSettings.getSupportMimeType(), and buildSession sends the current value to the sink.
     */
    public static String mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;

    private final int maxVideoSize = 2048;
    private final int minVideoSize = 1024;
    private final int maxBitRate = 256 * 1024;
    private final int maxFlags = 2097152;
    private final int defaultFlags = 0;
    /**
     * Of these constants, getVirtualDisplayFlags reads only this one. ORing Integer.MIN_VALUE into
     * a flag set sets only the top (sign) bit, so 1024 becomes 1024 | 0x80000000.
     */
    private final int minFlags = Integer.MIN_VALUE;
    /**
     * Created lazily by getOrCreateAppScreenConfig, or replaced outright by setRecordThread.
     */
    private ScreenRecordThread appScreenConfig;
    /**
     * Cleared and refilled on each initialize (bit rate 4000000, frame rate 60, I-frame interval
     * 1), then handed to screenSession.sendParameters.
     */
    private Map<String, Integer> configMap = new HashMap<>();
    /**
     * Filled from the default display in initialize. Its densityDpi is used for every virtual
     * display create and resize, so initialize must run before getOrCreateVirtualDisplay or
     * createDualVirtualDisplay.
     */
    private DisplayMetrics densityMetrics;
    private DisplayMetrics realMetrics;
    private boolean splitFrameEnabled = false;
    /**
     * Copied from the session request in generateDevice, as noAudio is. noAudio is exposed through
     * isNoAudio.
     */
    private boolean splitFrame = false;
    private boolean noAudio = false;
    /**
     * Created per session in startSession. While it is null, dispatchEvent drops control events.
     */
    private EventController eventController;
    /**
     * Holds the screen info that video sizes come from. stopMirroring releases it and sets it to
     * null, and generateDevice creates a new one. Several methods here call it without a null
     * check, so they need a live session.
     */
    private Device device = new Device();
    /**
     * Set by initialize and stopped and cleared by stopMirroring. Without it
     * getOrCreateVirtualDisplay returns null.
     */
    private MediaProjection mediaProjection;
    /**
     * Volatile because move, size and teardown paths on different threads read it. While it is
     * non-null, its display id is the app-screen target and the value getDisplayId2 prefers.
     */
    private volatile VirtualDisplay virtualDisplay;
    //vivomirrorscreen3
    private volatile VirtualDisplay dualVirtualDisplay;

    /**
     * The encoder. Callers signal it through markConfigChanged, setRestartPending, countRestart
     * and setBackgroundScreenChanged rather than restarting it directly.
     */
    private H264Encoder screenSession = new H264Encoder();
    /**
     * The background task running EventController.runLoop. It is cancelled only while still
     * running, in stopScreenCapture and before a new loop starts.
     */
    private Future eventFuture;
    //注册虚拟屏展示ID
    private volatile int virtualDisplayId = -1;
    /**
     * Built in generateDevice. It carries a density level of 0, 1 or 2 and, through
     * setOrientation, the requested max size. refreshSessionConfig and setVideoLevel change it in
     * place and push it into device.
     */
    private DisplayState sessionConfig;
    private int videoLevel = -1;
    /**
     * 1 at start and after stopMirroring. isDefaultScreen tests it for 0, and applyDisplayInfo
     * sends it to the sink with event 1019.
     */
    private int screenType = 1;
    /**
     * One-shot latch that awaitMoveAppLatch replaces before each wait. releaseMoveAppLatch and
     * onTargetDisplayReady count it down.
     */
    private CountDownLatch moveAppLatch;
    /**
     * Set on the Android U screen-core path with drawn notify when a move starts.
     * getOrCreateVirtualDisplay consumes it once, clearing it and then waiting on moveAppLatch,
     * and onTargetDisplayReady and stopMirroring also clear it.
     */
    private boolean movingApp = false;
    /**
     * 0 after stopMirroring, 1 when moving to the main display or toggling the app screen off, 2
     * when moving to the virtual display. A value of 1 adds a 100 ms pause in
     * getOrCreateVirtualDisplay.
     */
    private int appScreenType = 0;
    private Context context;
    /**
     * Fetched lazily from CastSource by moveToDisplayForVirtualDisplay and
     * getOrCreateVirtualDisplay. getMirrorPackageName and stopVirtualAppScreen use it only when
     * the screen-core SDK is off, so one of those two fetches must have run first.
     */
    private ActivityManagerWrapper serviceManager;

    /**
     * Wall-clock milliseconds of the last markMoveTime. It starts at 0, so before any move
     * isDelayMoveAppToDisplay sees a huge gap and does not wait.
     */
    private final AtomicLong lastMoveTime = new AtomicLong(0L);
    /**
     * Parsed lazily and parsed again while empty. updateOverrideConfig puts a "spec" entry into
     * this same cached map, so after the first override the map is never empty and is not parsed
     * again.
     */
    private Map multipleWindowWhiteList;
    /**
     * Read lazily from assets and read again while empty. The same text is also passed to
     * initOverrideConfigs.
     */
    private String whiteListXml;

    /**
     * Latest sink info. isLandscapeSink treats orientation 2 as landscape, and getMaxDisplaySize
     * uses its width and height.
     */
    private volatile SinkDeviceInfo sinkDeviceInfo;
    /**
     * Created with count 1 in each initialize. waitForOverrideConfig waits on it only while the
     * count is still 1, so once releaseAppLatch has run, later calls do not wait.
     */
    private CountDownLatch appLatch;
    /**
     * Exists only while a thread is inside awaitVirtualDisplayLatch. releaseVirtualDisplayLatch
     * counts it down and clears it.
     */
    private CountDownLatch virtualDisplayLatch;
    public final int defaultState = 0;
    private ScreenCaptureManager() {
    }

    /**
     * The holder-class idiom creates the single instance lazily and thread-safely, when
     * InstanceHolder is first loaded.
     */
    public static ScreenCaptureManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Longer side of the sink, e.g. 2560x1600 gives 2560. Without sink info it is -1, the same
     * value the reset paths pass to updateOverrideConfig.
     */
    private int getMaxDisplaySize() {
        if (sinkDeviceInfo != null) {
            return Math.max(sinkDeviceInfo.width, sinkDeviceInfo.height);
        }
        return -1;
    }

    /**
     * Clearing the field makes the next createDualVirtualDisplay create a new display instead of
     * resizing a released one.
     */
    private void releaseDualVirtualDisplay() {
        if (dualVirtualDisplay != null) {
            EasyLog.debug(TAG, "releaseDualVirtualDisplay vivomirrorscreen3");
            dualVirtualDisplay.release();
            dualVirtualDisplay = null;
        }
    }

    /**
     * Only on devices where isVirtualPadSupported is true. It reorients the screen info's size:
     * landscape when the cast display is active, portrait otherwise. For example, 1080x2400
     * becomes 2400x1080 when active and stays 1080x2400 when not.
     */
    private void updateVideoSize() {
        if (!VivoCommonApiUtil.isVirtualPadSupported()) {
            return;
        }
        if (null == device || device.getScreenInfo() == null) {
            EasyLog.debug(TAG, "updateVideoSize mDevice is null or getScreenInfo is null.");
            return;
        }
        int targetHeight = device.getScreenInfo().getSize().getHeight();
        int targetWidth = device.getScreenInfo().getSize().getWidth();
        final Size newSize;
        if (isDisplayActive()) {
            newSize = new Size(Math.max(targetWidth, targetHeight), Math.min(targetWidth, targetHeight));
        } else {
            newSize = new Size(Math.min(targetWidth, targetHeight), Math.max(targetWidth, targetHeight));
        }
        device.getScreenInfo().setVideoSize(newSize);
    }

    private Map getMultipleWindowWhiteList() {
        if (multipleWindowWhiteList == null || multipleWindowWhiteList.isEmpty()) {
            multipleWindowWhiteList = SystemConfigAppWhiteManage.getInstance().parseMultipleWindowWhiteListXmlWithPull(getWhiteListXml());
        }
        return multipleWindowWhiteList;
    }

    /**
     * Builds the flags for mediaProjection.createVirtualDisplay. The base is 1153 on the Android V
     * screen-core path and 1024 otherwise, and minFlags is ORed in when wide colour gamut is
     * supported.
     */
    private int getVirtualDisplayFlags() {
        int virtualDisplayFlags;
        if (GlobalSettings.isUseScreenCoreSdkAndroidV()) {
            virtualDisplayFlags = 1153;
        } else {
            virtualDisplayFlags = 1024;
        }
        if (CastContextProvider.getInstance().isWideColorGamutSupportVersion()) {
            virtualDisplayFlags |= minFlags;
        }
        EasyLog.info(TAG, "virtualDisplayFlags:", virtualDisplayFlags);
        return virtualDisplayFlags;
    }

    private String getWhiteListXml() {
        if (TextUtils.isEmpty(whiteListXml)) {
            whiteListXml = SystemConfigAppWhiteManage.getInstance().readMultipleWindowWhiteListXmlFromAssets(CastContextProvider.getInstance().getContext());
        }
        return whiteListXml;
    }

    /**
     * Marks the display info as an app screen, not NFC full screen, before checking, so that
     * checkSupportedAppScreen's app-screen condition applies. Any result other than 1 undoes the
     * app-screen mark, clears the NFC connect flag and sends the display info update 500 ms later
     * on a background thread. A result of 1 marks NFC full screen.
     */
    private int resolveAppScreenType() {
        DisplayInfo displayInfo = DisplayInfoManager.getInstance().getDisplayInfo();
        displayInfo.setAppScreen(true);
        displayInfo.setNFCFullScreen(false);
        int notSupportAppScreenType = checkSupportedAppScreen(displayInfo);
        if (notSupportAppScreenType != 1) {
            displayInfo.setAppScreen(false);
            CastSource.getInstance().setNFCFullAppScreenConnect(false);
            ThreadPoolUtils.postOnBackgroundThread(() -> sendDisplayInfoUpdate(displayInfo), 500);
        } else {
            displayInfo.setNFCFullScreen(true);
        }
        return notSupportAppScreenType;
    }

    /**
     * Used after a successful move to the virtual display. On foldable devices it sends the main
     * display home, on the main thread, since goHome starts an activity. It needs the context from
     * initialize.
     */
    private void moveToFoldableDisplay() {
        if (!FtDeviceInfo.isFoldable()) {
            return;
        }
        if (context == null) {
            EasyLog.debug(TAG, "Context is null.");
            return;
        }

        ThreadPoolUtils.postOnMainThread(() -> goHome());
    }

    /** Opens the app of the package (a tap on its icon on the PC). */
    public void startApp(String packageName) {
        Context context = CastContextProvider.getInstance().getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            EasyLog.warn(TAG, "startApp: no launcher activity in ", packageName);
            return;
        }
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Uses the context stored by initialize, not the provider's context, so it fails if initialize
     * has not run.
     */
    private void goHome() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Stores the width as minWidthForVirtualMlands in a "spec" bundle inside the cached white-list
     * map, then applies the override configs to the display from getDisplayId2, which is 0 when
     * there is no virtual display. Callers pass -1 when resetting and the sink's longer side when
     * forcing landscape.
     */
    private void updateOverrideConfig(int targetWidth) {
        Map multipleWindowWhiteList = getMultipleWindowWhiteList();
        final BaseBundle bundle = new Bundle();
        bundle.putInt("minWidthForVirtualMlands", targetWidth);
        multipleWindowWhiteList.put("spec", bundle);
        int virtualDisplayId = getDisplayId2();
        int overrideConfigCode = CastSource.getInstance().getServiceManager().getActivityManager().initOverrideConfigs(CastContextProvider.getInstance().getContext(), virtualDisplayId, multipleWindowWhiteList, getWhiteListXml());
        EasyLog.info(TAG, "updateOverrideConfig：", targetWidth, "  overrideConfigCode:", overrideConfigCode);
        applyOverrideConfigResult(overrideConfigCode);
    }

    /**
     * scheduleMove with one less retry. For example, scheduleMove(3) tries 4 times in total (3, 2,
     * 1, 0), 50 ms apart.
     */
    private void retryMoveApp(int retryCount) {
        scheduleMove(retryCount - 1);
    }

    /**
     * Synchronized, so only one thread moves apps at a time. It needs a virtual display that
     * VivoCastSdkInit reports as created, and display info.
     */
    public synchronized void moveAppToDisplay() {
        EasyLog.debug(TAG, "moveAppToDisplay");
        DisplayInfo mDisplayInfo = DisplayInfoManager.getInstance().getDisplayInfo();
        if (virtualDisplay == null) {
            EasyLog.debug(TAG, " mVirtualDisplay is null ");
            return;
        } else if (!VivoCastSdkInit.getInstance().getVirtualDisplayState()) {
            EasyLog.debug(TAG, " VirtualDisplay is not yet created!");
            return;
        } else if (mDisplayInfo == null) {
            EasyLog.debug(TAG, " mDisplayInfo is null ");
            return;
        }
        // Pad OS2 path: the direction depends on whether the sink asked for the virtual screen or
        // an app is already on it. This path always returns here.
        if (CastContextProvider.getInstance().isAdaptPadOS2() && mDisplayInfo.isMoveApp()) {
            if (!VivoCastSdkInit.getInstance().isSettingAppScreenState()) {
                EasyLog.debug(TAG, "appScreen is close");
                stopCurrentAppScreen();
                DisplayInfoManager.getInstance().toSinkRemoveAllVirtualAPPUpdateSourceDisplayInfo();
                return;
            } else if (DisplayInfoManager.getInstance().isDisplayMirrorScreen() && TextUtils.isEmpty(getInstance().getMirrorPackageName())) {
                DisplayInfoManager.getInstance().toSinkRemoveAllVirtualAPPUpdateSourceDisplayInfo();
                return;
            }
            boolean isMoveAppVritualScreen = DisplayInfoManager.getInstance().isMoveAppVirtualScreen();
            // An empty virtual display means the only possible move is onto it, so the direction
            // is forced to virtual.
            if (!isMoveAppVritualScreen) {
                if (TextUtils.isEmpty(getInstance().getMirrorPackageName())) {
                    isMoveAppVritualScreen = true;
                }
            }
            boolean isMove = moveToDisplayForVirtualDisplay(isMoveAppVritualScreen);
            // A successful move back to main either reports success when the virtual display is
            // now empty, or keeps the app-screen state and tells the encoder the background screen
            // changed.
            if (isMove && !isMoveAppVritualScreen) {
                if (TextUtils.isEmpty(getInstance().getMirrorPackageName())) {
                    DisplayInfoManager.getInstance().toSinkMoveAPPSuccessUpdateSourceDisplayInfo();
                } else {
                    DisplayInfoManager.getInstance().getDisplayInfo().setAppScreen(true);
                    refreshSessionConfig(new SessionReq(), mDisplayInfo.isFullScreen());
                    if (screenSession != null) {
                        screenSession.setBackgroundScreenChanged();
                    }
                }
            }
            return;
        }
        // On link pull-up with the launcher in front and nothing on the virtual display, the
        // background screen is closed. Pad OS2 sinks get event 1004 or the text command; other
        // sinks get the remove-all update.
        if (mDisplayInfo.isLinkPullUp()) {
            String packageName = PcMirroringUtil.getForegroundPackageName(CastContextProvider.getInstance().getContext());
            if (TextUtils.isEmpty(getInstance().getMirrorPackageName()) && TextUtils.equals(packageName, AppSwitchUtils.LAUNCHER_PACKAGE)) {
                EasyLog.debug(TAG, "exit BACKGROUND_SCREEN");
                if (CastContextProvider.getInstance().isAdaptPadOS2()) {
                    if (CastContextProvider.getInstance().isNewMsgCmd()) {
                        SinkChannels.sendMessageObject(new TextEvent2((short) 1004));
                    } else {
                        SinkChannels.sendText("PHONE_TO_PAD_EXIT_BACKGROUND_SCREEN:");
                    }
                } else {
                    DisplayInfoManager.getInstance().toSinkRemoveAllVirtualAPPUpdateSourceDisplayInfo();
                }
                return;
            } else if (!mDisplayInfo.isMoveApp() || !mDisplayInfo.isNFCFullScreen()) {
                EasyLog.debug(TAG, " mDisplayInfo  NoLinkPullUp is true && NFCFullScreen is false");
                return;
            }
        }

        // Full screen needs no move. Any mode other than background screen closes the app screen
        // and tells the sink.
        if (DisplayInfoManager.getInstance().isDisplayFullScreen()) {
            EasyLog.debug(TAG, " mDisplayInfo is FullScreen ");
            return;
        } else if (!DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
            EasyLog.debug(TAG, "isDisplayBackgroundScreen is false exit BACKGROUND_SCREEN");
            stopCurrentAppScreen();
            DisplayInfoManager.getInstance().toSinkRemoveAllVirtualAPPUpdateSourceDisplayInfo();
            return;
        }
        if (mDisplayInfo.isMoveApp()) {
            String packageName = PcMirroringUtil.getForegroundPackageName(CastContextProvider.getInstance().getContext());
            EasyLog.info(TAG, "packageName:", packageName);
            // Only white-listed background-screen apps are moved. isFullScreen is passed as the
            // direction, so true targets the virtual display.
            if (SystemConfigAppWhiteManage.isOpenBackgroundScreenApp(packageName)) {
                moveToDisplayForVirtualDisplay(mDisplayInfo.isFullScreen());
            } else if (mDisplayInfo.isLinkPullUp()) {
                if (CastContextProvider.getInstance().isAdaptPadOS2()) {
                    if (CastContextProvider.getInstance().isNewMsgCmd()) {
                        SinkChannels.sendMessageObject(new TextEvent2((short) 1004));
                    } else {
                        SinkChannels.sendText("PHONE_TO_PAD_EXIT_BACKGROUND_SCREEN:");
                    }
                } else {
                    DisplayInfoManager.getInstance().toSinkRemoveAllVirtualAPPUpdateSourceDisplayInfo();
                }
            } else {
                EasyLog.debug(TAG, "moveAppToDisplay isLinkPullUp false");
            }
        } else {
            EasyLog.debug(TAG, "isMoveAppToDisplay false");
            // No move was requested: the flag true makes updateOrientationForVirtual reach its
            // override-config path even outside full app screen.
            updateOrientationForVirtual(true, getMaxDisplaySize());
        }
    }

    public void onReady() {
    }

    /***
     * 继续执行调起操作
     */
    public void releaseAppLatch() {
        if (appLatch == null) {
            return;
        }
        appLatch.countDown();
    }

    /**
     * 多窗应用的横竖屏切换逻辑，等待调起应用的计数器释放。
     */
    public void waitForOverrideConfig() {
        if (!DisplayInfoManager.getInstance().isFullAppScreen()) {
            return;
        }
        if (!SystemConfigAppWhiteManage.isMultipleWindowApp(DisplayInfoManager.getInstance().getDisplayInfo().getPackageName())) {
            return;
        }

        if (!isLandscapeSink()) {
            return;
        }
        if (appLatch != null && appLatch.getCount() == 1) {
            try {
                EasyLog.debug(TAG, "overrideConfigCountDownLatchAwait wait for request move app latch");
                appLatch.await(1500, TimeUnit.MILLISECONDS);
                EasyLog.debug(TAG, "overrideConfigCountDownLatchAwait request move app latch has been counted down");
            } catch (InterruptedException e) {
                EasyLog.warn(TAG, "overrideConfigCountDownLatchAwait: e " + e);
            }
        }
    }

    /**
     * The order matters: flags and the encoder stop first. The virtual display's tasks are removed
     * while virtualDisplay is still set, because stopVirtualAppScreen needs it, and only then is
     * the display released. After this, device is null until generateDevice runs again.
     */
    public void stopMirroring() {
        movingApp = false;
        virtualDisplayId = -1;
        setAppScreenType(0);
        setScreenType(1);
        stopScreenCapture();
        if (eventController != null) {
            eventController.stop();
        }

        if (virtualDisplay != null) {
            int displayId = virtualDisplay.getDisplay().getDisplayId();
            // The display id, not a rotation, is passed as the first argument. false selects the
            // non-main branch of setVirtualDisplayRotation.
            setVirtualDisplayRotation(displayId, false);
            stopCurrentAppScreen();
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        releaseDualVirtualDisplay();
        if (device != null) {
            device.release();
            device = null;
        }
    }

    /**
     * 关闭生成的虚拟屏
     */
    public void stopVirtualAppScreen() {
        if (TextUtils.isEmpty(getMirrorPackageName())) {
            return;
        }
        if (virtualDisplay != null) {
            if (GlobalSettings.isUseScreenCoreSdk()) {
                VivoCommonApiUtil.removeAllTask(virtualDisplay.getDisplay().getDisplayId(), false);
            } else {
                serviceManager.removeAllTasksForCast(virtualDisplay.getDisplay().getDisplayId(), false);
            }
        }
    }

    public void pauseScreen() {
        screenSession.requestSyncFrame();
    }

    /**
     * Clears the restart-pending state that move and display-info paths set, then tells the sink
     * to leave its loading state.
     */
    public void resumeScreen() {
        screenSession.setRestartPending(false);
        screenSession.sendSinkExitLoading();
    }

    /**
     * virtualScreen destroy
     */
    public void stopCurrentAppScreen() {
        stopVirtualAppScreen();
    }

    /**
     * Sets the start of the 1000 ms window that isDelayMoveAppToDisplay checks.
     */
    public void markMoveTime() {
        lastMoveTime.set(System.currentTimeMillis());
    }

    public void stopScreenCapture() {
        // A failure in stopping the encoder is logged and teardown goes on. A finished
        // future is left in place; only a running one is cancelled and cleared.
        if (screenSession != null) {
            try {
                screenSession.stop();
            } catch (Exception e) {
                EasyLog.debug(TAG, "stopScreen: e " + e);
            }
        }
        if (eventController != null) {
            eventController.stop();
        }
        if (eventFuture != null && !eventFuture.isDone()) {
            //如果未完成任务，则可以尝试取消，也可以使用该方法中断正在执行的任务
            eventFuture.cancel(true);
            eventFuture = null;
            EasyLog.warn(TAG, "mEventFuture cancel");
        }
    }

    /**
     * Takes a local copy of device so that a concurrent stopMirroring nulling the field cannot
     * fall between the check and the call. The encoder is marked changed even when there is no
     * config or device.
     */
    public void updateInsetsState() {
        EasyLog.info(TAG, "updateScreenInfoInsetsState getInsetsState:", getScreenType());
        if (sessionConfig != null) {
            final Device device = this.device;
            if (device != null) {
                device.refreshScreenInfo(sessionConfig);
            }
        }
        if (screenSession != null) {
            screenSession.markConfigChanged();
        }
    }

    /**
     * Copies the device's display size into the shared DisplayInfo before refreshing, so device
     * must be live.
     */
    public void syncDisplaySize() {
        DisplayInfo displayInfo = DisplayInfoManager.getInstance().getDisplayInfo();
        displayInfo.setSize(device.getDisplayInfo(false).getSize());
        updateVirtualDisplayConfig(displayInfo);
    }

    public void prepareNfcFullScreen() {
        syncDisplaySize();
    }

    /**
     * Returns true only when a waiter's latch existed. Clearing it means a second call returns
     * false and the next await makes a new latch.
     */
    public boolean releaseVirtualDisplayLatch() {
        if (virtualDisplayLatch == null) {
            return false;
        }
        EasyLog.debug(TAG, "request virtual display latch count down");
        virtualDisplayLatch.countDown();
        virtualDisplayLatch = null;
        return true;
    }

    /**
     * Returns at once if the display already exists. Otherwise it blocks with no timeout until
     * getOrCreateVirtualDisplay creates the display and calls releaseVirtualDisplayLatch. An
     * interrupt is logged and the method returns.
     */
    public void awaitVirtualDisplayLatch() {
        if (virtualDisplay != null) {
            return;
        }
        try {
            virtualDisplayLatch = new CountDownLatch(1);
            EasyLog.debug(TAG, "wait for request virtual display latch");
            virtualDisplayLatch.await();
            EasyLog.debug(TAG, "request virtual display latch has been counted down");
        } catch (InterruptedException e) {
            EasyLog.warn(TAG, "virtualDisplayCountDownLatchAwait: e " + e);
        }
    }

    /**
     * Wakes threads in the 300 ms waits of isDelayMoveAppToDisplay and resolveForegroundPackage
     * early. notifyAll must hold the instance monitor, or Java throws
     * IllegalMonitorStateException.
     */
    public void notifyDelayMoveApp() {
        EasyLog.debug(TAG, "delayMoveAppNotifyAll");
        synchronized (ScreenCaptureManager.this) {
            notifyAll();
        }
    }

    public long getLastMoveTime() {
        return lastMoveTime.get();
    }


    public Device getDevice() {
        return device;
    }

    public DisplayMetrics getRealMetrics2() {
        return realMetrics;
    }

    public int getScreenType() {
        return screenType;
    }

    public ScreenRecordThread getOrCreateAppScreenConfig() {
        if (appScreenConfig == null) {
            setRecordThread(new ScreenRecordThread());
        }
        return appScreenConfig;
    }

    /**
     * Codec configuration bytes taken from the encoder.
     */
    public byte[] getSessionBytes() {
        return screenSession.getCodecConfig();
    }

    /**
     * Checks in order: the live virtual display's id, then a registered id of at least 90000, then
     * 0. For example, after stopMirroring virtualDisplayId is -1 and there is no display, so the
     * result is 0.
     */
    public int getDisplayId2() {
        if (virtualDisplay != null) {
            return virtualDisplay.getDisplay().getDisplayId();
        } else if (virtualDisplayId >= 90000) {
            return virtualDisplayId;
        } else {
            return 0;
        }
    }

    public boolean isScreenStreaming() {
        return screenSession.isEncoding();
    }

    public boolean isPrepared() {
        return splitFrameEnabled;
    }

    public boolean isDefaultScreen() {
        return screenType == 0;
    }

    public boolean isNoAudio() {
        return noAudio;
    }

    /**
     * With no virtual display, getDisplayId2 is 0, so this asks about display 0.
     */
    public boolean isDisplayActive() {
        return CastSource.getInstance().getServiceManager().getActivityManager()
                .isCastDisplay(getDisplayId2());
    }

    /** The sink shows the app screen without its title bar (it reports no menu height). */
    public boolean isHideTitleBar() {
        return DisplayInfoManager.getInstance().getDisplayInfo().getMenuHeight() == 0;
    }

    public boolean isLandscape() {
        return isLandscapeSink();
    }

    /** The app in front on the cast (virtual) display, as getMirrorPackageName: "" while there is none. */
    public String getTopPackageName() {
        return getMirrorPackageName();
    }

    public boolean isLandscapeSink() {
        return sinkDeviceInfo != null && sinkDeviceInfo.orientation == 2;
    }

    /**
     * 获取投屏应用名称
     *
     * @return packageName
     */
    public String getMirrorPackageName() {
        String packageName = "";
        if (virtualDisplay != null) {
            if (!GlobalSettings.isUseScreenCoreSdk()) {
                packageName = serviceManager.getMirracastPackage();
            } else {
                ComponentName componentName = DisplayApiUtil.getForegroundApp(virtualDisplay.getDisplay().getDisplayId());
                if (componentName != null) {
                    packageName = componentName.getPackageName();
                }
            }
        }
        EasyLog.info(TAG, "mirracastPackage packageName:", packageName);
        return packageName;
    }

    /**
     * When the app screen is on, it switches it off: appScreenType becomes 1, the virtual
     * display's tasks are removed and the sink drops its app windows. Otherwise it only shows the
     * screen toast.
     */
    public void onAppScreenToggle() {
        if (DisplayInfoManager.getInstance().getDisplayInfo().isAppScreen()) {
            setAppScreenType(1);
            stopVirtualAppScreen();
            DisplayInfoManager.getInstance().toSinkRemoveAllVirtualAPPUpdateSourceDisplayInfo();
        } else {
            CastSource.getInstance().onScreenToastShow();
        }
    }

    public void releaseMoveAppLatch() {
        if (moveAppLatch == null) {
            return;
        }
        moveAppLatch.countDown();
    }

    /**
     * Counts down any earlier latch first, so its waiter is released rather than left for the full
     * timeout, then waits on a new one for at most 3000 ms. A timeout is not reported to the
     * caller.
     */
    public void awaitMoveAppLatch() {
        if (moveAppLatch != null) {
            EasyLog.debug(TAG, "mMoveAppCountDownLatch not null");
            moveAppLatch.countDown();
        }
        moveAppLatch = new CountDownLatch(1);
        try {
            EasyLog.debug(TAG, "wait for request move app latch");
            moveAppLatch.await(3000, TimeUnit.MILLISECONDS);
            EasyLog.debug(TAG, "request move app latch has been counted down");
        } catch (InterruptedException e) {
            EasyLog.warn(TAG, "moveAppCountDownLatchAwait: e " + e);
        }
    }

    /**
     * Sends 1018, switches the display info to full app screen with the given orientation and
     * size, and refreshes the encoder config before moving the foreground app onto the virtual
     * display. Only a successful move sends the updated display info (mType 1015) with the app now
     * on the virtual display.
     */
    public boolean startAppScreenFull(int orientation, Size size) {
        SinkChannels.sendMessageObject(new TextEvent2((short) 1018));
        DisplayInfoManager.getInstance().updateToAppScreenFull(2, orientation, size);
        DisplayInfo displayInfo = DisplayInfoManager.getInstance().getDisplayInfo();
        EasyLog.info(TAG, "StartApp sink Size:", displayInfo.getSize());
        refreshSessionConfig(new SessionReq(), displayInfo.isFullScreen());
        screenSession.markConfigChanged();
        boolean isMove = moveToDisplayForVirtualDisplay(true);
        if (isMove) {
            displayInfo.setVirtualDisplayPackageName(getMirrorPackageName());
            displayInfo.mType = 1015;
            SinkChannels.sendMessageObject(displayInfo);
        }
        return isMove;
    }

    /**
     * Each call makes a new DisplayState. The density level comes from thresholds: maxSize >=
     * getVideoSize(2) gives 2, >= getVideoSize(1) gives 1, otherwise 0. A parse error is logged,
     * and the config is still made visible and started on the device, which is created again if
     * stopMirroring cleared it.
     */
    public void generateDevice(SessionReq sessionReq) {
        sessionConfig = new DisplayState();
        try {
            EasyLog.debug(TAG, "generateDevice MaxSize:" + sessionReq.getMaxSize());
            int maxSize = sessionReq.getMaxSize();
            if (maxSize >= GlobalSettings.getVideoSize(2)) {
                sessionConfig.setDensity(2);
            } else if (maxSize >= GlobalSettings.getVideoSize(1)) {
                sessionConfig.setDensity(1);
            } else {
                sessionConfig.setDensity(0);
            }
            sessionConfig.setOrientation(maxSize);
            sessionConfig.setEnabled(SystemProperties.isVivo && SystemProperties.isSupportPCShare && sessionReq.isSupportDragAndDrop());
            splitFrame = sessionReq.isSplitFrame();
            noAudio = sessionReq.isNoAudio();
            initMimeType(sessionReq.getMimeType());
        } catch (Exception e) {
            EasyLog.error(TAG, "parse screen_init json error.", e);
        }
        sessionConfig.setVisible(true);
        if (device == null) {
            device = new Device();
        }
        device.start(sessionConfig);
    }

    /** The sink's SCREEN_START config: a new session config on the device, as generateDevice does. */
    public void updateSessionConfig(SessionReq sessionReq) {
        generateDevice(sessionReq);
    }

    /**
     * The OP version's fixed session config, set when the mirror service connects (its SCREEN_START
     * skips updateSessionConfig): the same as generateDevice, not a change of a config already there.
     */
    public void applySessionConfig(SessionReq sessionReq) {
        generateDevice(sessionReq);
    }

    /**
     * The 90000 floor matters because getDisplayId2 returns 0 without a virtual display, so
     * display 0 would otherwise match.
     */
    public boolean isVirtualDisplay(int displayId) {
        return displayId >= 90000 && displayId == getDisplayId2();
    }

    /**
     * 1000ms内的调起操作必须等待
     *
     * @return true 等待生效。false 不生效
     */
    public boolean isDelayMoveAppToDisplay(int targetDisplayId) {
        if (2 == targetDisplayId) {
            return false;
        }
        long differenceTime = System.currentTimeMillis() - getLastMoveTime();
        EasyLog.info(TAG, "isDelayMoveAppToDisplay differenceTime:", differenceTime);
        if (differenceTime <= 1000L) {
            try {
                synchronized (ScreenCaptureManager.this) {
                    wait(300);
                }
            } catch (InterruptedException e) {
                EasyLog.warn(TAG, "isDelayMoveAppToDisplay: e " + e);
            }
            EasyLog.debug(TAG, "isDelayMoveAppToDisplay return true.");
            return true;
        }
        return false;
    }

    /**
     * The display screen type rules the wait before a move: full screen (2) never waits, other
     * types wait after a move in the last second. It is not the insets state kept in screenType.
     */
    public void applyDisplayScreenType(int displayScreenType) {
        isDelayMoveAppToDisplay(displayScreenType);
    }

    /**
     * Message 103 (multi-task mode turned on): an app screen ends with the multi-task toast (4).
     */
    public void setScreenType(boolean toast) {
        handleMoveAppFailure(toast);
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    public int getAppScreenType() {
        return appScreenType;
    }

    /**
     * Code 0 does nothing. A non-zero code acts only while the override flag is set: it clears the
     * flag and sends event 1026, so repeated failures send the event once.
     */
    public void applyOverrideConfigResult(int overrideConfigCode) {
        if (overrideConfigCode != 0) {
            if (!CastContextProvider.getInstance().isOverrideMultipleWindowConfig()) {
                return;
            }
            CastContextProvider.getInstance().setOverrideMultipleWindowConfig(false);
            CastSource.getInstance().sendBinaryEventToSink(new TextEvent2((short) 1026));
        }
    }

    /**
     * Moves at once when the device's virtual display watcher registers. Otherwise it tries again
     * on a background thread 50 ms later with one less retry, and stops when the count reaches 0.
     */
    public void scheduleMove(int retryCount) {
        final boolean registerVirtualDisplayWatcher = device.registerVirtualDisplayWatcher();
        if (registerVirtualDisplayWatcher) {
            moveAppToDisplay();
            return;
        }
        if (retryCount <= 0) {
            return;
        }
        ThreadPoolUtils.postOnBackgroundThread(() -> retryMoveApp(retryCount), 50);
    }

    public void onSessionConfigChanged(SessionReq sessionReq) {
        refreshSessionConfig(sessionReq, false);
    }

    /**
     * Synchronized with moveAppToDisplay, so a display-info change and a move never interleave. It
     * sends the current screenType first.
     */
    public synchronized void applyDisplayInfo(DisplayInfo displayInfo) {
        if (displayInfo == null) {
            EasyLog.warn(TAG, "mDisplayInfo is null");
            return;
        }
        SinkChannels.sendMessageObject(new BinaryEvent((short) 1019, getScreenType()));
        int notSupportAppScreenType = checkSupportedAppScreen(displayInfo);
        // An unsupported app screen (any code other than 1) falls back to full screen, clears the
        // NFC connect flag and tells the sink to leave loading, in either message format.
        if (notSupportAppScreenType != 1) {
            EasyLog.debug(TAG, "isSplitScreenModeActivated  is true.");
            DisplayInfoManager.getInstance().updateToFullScreen(displayInfo.getPackageName());
            CastSource.getInstance().setNFCFullAppScreenConnect(false);
            String msg = new Gson().toJson(displayInfo);
            if (CastContextProvider.getInstance().isNewMsgCmd()) {
                SinkChannels.sendMessageObject(new TextEvent2((short) 1005));
                displayInfo.mType = 1015;
                SinkChannels.sendMessageObject(displayInfo);
            } else {
                SinkChannels.sendText("PHONE_TO_PAD_EXIT_LOADING:");
                SinkChannels.sendText("PHONE_TO_PAD_UPDATE_DISPLAY_INFO:" + msg);
            }
        }
        UserAttention.getInstance().setAttention(2);
        EasyLog.info(TAG, "setConfigChangedBackgroundScreen isLargeScreen:", displayInfo.isFullScreen());
        // On non-OS2 sinks, a link pull-up with an app already on the virtual display switches to
        // background screen for that package.
        if (displayInfo.isLinkPullUp() && !CastContextProvider.getInstance().isAdaptPadOS2()) {
            String packageName = getInstance().getMirrorPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                DisplayInfoManager.getInstance().updateToBackgroundScreen(packageName);
                String msg = new Gson().toJson(displayInfo);
                if (CastContextProvider.getInstance().isNewMsgCmd()) {
                    displayInfo.mType = 1015;
                    SinkChannels.sendMessageObject(displayInfo);
                } else {
                    SinkChannels.sendText("PHONE_TO_PAD_UPDATE_DISPLAY_INFO:" + msg);
                }
            }
        }
        if (CastContextProvider.getInstance().isAdaptPadOS2() && !DisplayInfoManager.getInstance().isDisplayFullAppScreen()) {
            Size deviceSize = device.getDisplayInfo(false).getSize();
            // For a window app screen with no pending move, orientation comes from the current
            // virtual display's shape, or from the system orientation when there is none. For
            // example, a 1080x2400 device size with a 2400x1080 virtual display becomes 2400x1080.
            if (!displayInfo.isMoveApp() && DisplayInfoManager.getInstance().isWindowAppScreen()) {
                int maxSize = Math.max(deviceSize.getWidth(), deviceSize.getHeight());
                int minSize = Math.min(deviceSize.getWidth(), deviceSize.getHeight());
                Point point = new Point();
                if (virtualDisplay != null) {
                    virtualDisplay.getDisplay().getSize(point);
                    EasyLog.debug(TAG, "mVirtualDisplay PreSize：", point.x, "-", point.y);
                    if (point.x > point.y) {
                        deviceSize = new Size(maxSize, minSize);
                    } else {
                        deviceSize = new Size(minSize, maxSize);
                    }
                } else if (GetSystemPropertiesUtils.getOrientationFromDisplay(CastContextProvider.getInstance().getContext()) == 2) {
                    deviceSize = new Size(maxSize, minSize);
                } else {
                    deviceSize = new Size(minSize, maxSize);
                }
            }
            displayInfo.setSize(deviceSize);
        }
        if (CastSource.getInstance().isNFCFullAppScreenConnect()) {
            // An NFC connect in background screen that does not target the virtual screen, with
            // the virtual display still empty, is turned into a pending move and clears link
            // pull-up.
            if (DisplayInfoManager.getInstance().isDisplayBackgroundScreen() && !DisplayInfoManager.getInstance().isMoveAppVirtualScreen()) {
                String mirrorPackageName = getInstance().getMirrorPackageName();
                if (TextUtils.isEmpty(mirrorPackageName)) {
                    EasyLog.debug(TAG, "update displayInfo moveApp true.");
                    displayInfo.setMoveApp(true);
                    displayInfo.setLinkPullUp(false);
                    screenSession.setBackgroundScreenChanged();
                }
            }
            if (DisplayInfoManager.getInstance().isDisplayMirrorScreen()) {
                CastSource.getInstance().setNFCFullAppScreenConnect(false);
            }
        }

        EasyLog.info(TAG, "setDisplayInfo sink Size:", displayInfo.getSize());
        if (displayInfo.isAppScreen() && SystemConfigAppWhiteManage.isMultipleWindowApp(getMirrorPackageName())) {
            updateVideoSize();
        }
        // Set before refreshSessionConfig so the encoder waits for the drawn notification rather
        // than restarting on the config change alone.
        if (GlobalSettings.isUseScreenCoreSdkAndroidU() && VivoCommonApiUtil.isDrawnNotifySupported()
                && displayInfo.isAppScreen() && !displayInfo.isMoveApp()) {
            screenSession.setRestartPending(true);
            setAppScreenType(2);
            screenSession.countRestart();
        }
        refreshSessionConfig(new SessionReq(), displayInfo.isFullScreen());
        // In background screen (on OS2, only when the virtual screen is targeted) the encoder gets
        // a background-screen change and the method returns without markConfigChanged.
        if (CastContextProvider.getInstance().isAdaptPadOS2()) {
            if (screenSession != null && DisplayInfoManager.getInstance().isDisplayBackgroundScreen()
                    && DisplayInfoManager.getInstance().isMoveAppVirtualScreen()) {
                screenSession.setBackgroundScreenChanged();
                CastSource.getInstance().setHideSoftInput();
                return;
            }
        } else {
            if (screenSession != null && DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
                screenSession.setBackgroundScreenChanged();
                CastSource.getInstance().setHideSoftInput();
                return;
            }
        }
        CastSource.getInstance().setHideSoftInput();
        if (CastContextProvider.getInstance().isAdaptPadOS2()) {
            screenSession.markConfigChanged();
        }
    }

    /**
     * refreshSessionConfig skips markConfigChanged when isFullScreen is true, so the call below
     * marks the change in every case.
     */
    public void updateVirtualDisplayConfig(DisplayInfo displayInfo) {
        EasyLog.info(TAG, "updateVirtualDisplayConfig sink Size:", displayInfo.getSize());
        refreshSessionConfig(new SessionReq(), displayInfo.isFullScreen());
        screenSession.markConfigChanged();
    }

    /**
     * Only in background or full screen, and not in window app screen, does it check the real
     * foreground app. A null or launcher package first waits up to 300 ms before the check. On a
     * mismatch outside OS2, white-listed apps go to background screen and all others to full
     * screen, and the sink is updated.
     */
    public DisplayInfo resolveForegroundPackage(DisplayInfo displayInfo) {
        if (DisplayInfoManager.getInstance().isWindowAppScreen()) {
            return displayInfo;
        }
        if (!DisplayInfoManager.getInstance().isDisplayBackgroundOrFullScreen()) {
            return displayInfo;
        }

        String packageName = displayInfo.getPackageName();
        if (packageName == null || TextUtils.equals(packageName, AppSwitchUtils.LAUNCHER_PACKAGE)) {
            try {
                synchronized (ScreenCaptureManager.this) {
                    wait(300);
                }
            } catch (InterruptedException e) {
                EasyLog.warn(TAG, "verifyOpenFullScreenType: e " + e);
            }
        }
        String packageNameWrapPcShare = PcMirroringUtil.getForegroundPackageName(CastContextProvider.getInstance().getContext());
        PCShareManager.getInstance().setForegroundPackage(packageNameWrapPcShare);
        EasyLog.info(TAG, "resumedPackageName:", packageNameWrapPcShare, "  packageName:", packageName);
        if (TextUtils.equals(packageNameWrapPcShare, packageName) || CastContextProvider.getInstance().isAdaptPadOS2()) {
            displayInfo.setPackageName(packageNameWrapPcShare);
            return displayInfo;
        }
        String msg;
        if (SystemConfigAppWhiteManage.isOpenBackgroundScreenApp(packageNameWrapPcShare)) {
            DisplayInfoManager.getInstance().updateToBackgroundScreen(packageNameWrapPcShare);
            msg = new Gson().toJson(displayInfo);
            if (CastContextProvider.getInstance().isNewMsgCmd()) {
                displayInfo.mType = 1015;
                SinkChannels.sendMessageObject(displayInfo);
            } else {
                SinkChannels.sendText("PHONE_TO_PAD_UPDATE_DISPLAY_INFO:" + msg);
            }
        } else {
            DisplayInfoManager.getInstance().updateToFullScreen(packageNameWrapPcShare);
            msg = new Gson().toJson(displayInfo);
            if (CastContextProvider.getInstance().isNewMsgCmd()) {
                SinkChannels.sendMessageObject(new TextEvent2((short) 1005));
                displayInfo.mType = 1015;
                SinkChannels.sendMessageObject(displayInfo);
            } else {
                SinkChannels.sendText("PHONE_TO_PAD_EXIT_LOADING:");
                SinkChannels.sendText("PHONE_TO_PAD_UPDATE_DISPLAY_INFO:" + msg);
            }
        }
        return displayInfo;
    }

    public void setAppScreenType(int appScreenType) {
        this.appScreenType = appScreenType;
    }

    /**
     * Created with virtualDisplayId as its fourth argument when absent. Otherwise it only gets the
     * new surface and is resized at the current dpi.
     */
    private void createDualVirtualDisplay(int width, int height, Surface surface) {
        if (dualVirtualDisplay == null) {
            dualVirtualDisplay = DisplayManager.createVirtualDisplay("vivomirrorscreen3", width, height, virtualDisplayId, surface);
        } else {
            dualVirtualDisplay.setSurface(surface);
            dualVirtualDisplay.resize(width, height, densityMetrics.densityDpi);
        }
        EasyLog.debug(TAG, "createDualVirtualDisplay createVirtualDisplay resize：", width, "-", height, "-",
                densityMetrics.densityDpi, "  createDualVirtualDisplay:", dualVirtualDisplay.getDisplay().getDisplayId(), " - ", virtualDisplayId);
    }

    /**
     * Sends the update in the sink's message format: event 1005 plus the display info object
     * (mType 1015) for new message commands, or the two text commands otherwise.
     */
    private static void sendDisplayInfoUpdate(DisplayInfo displayInfo) {
        String msg = new Gson().toJson(displayInfo);
        if (CastContextProvider.getInstance().isNewMsgCmd()) {
            SinkChannels.sendMessageObject(new TextEvent2((short) 1005));
            displayInfo.mType = 1015;
            SinkChannels.sendMessageObject(displayInfo);
        } else {
            SinkChannels.sendText("PHONE_TO_PAD_EXIT_LOADING:");
            SinkChannels.sendText("PHONE_TO_PAD_UPDATE_DISPLAY_INFO:" + msg);
        }
        EasyLog.debug(TAG, "isNfcMoveAppToVirtualDisplay  is false.");
    }

    /**
     * Only in background or full screen is the foreground package recorded in the settings'
     * max-app list.
     */
    public void refreshForegroundApp(DisplayInfo displayInfo) {
        EasyLog.info(TAG, "CurrentForeGround pgkName: ", PCShareManager.getRegisteredInstance().getForegroundPackageName());
        if (DisplayInfoManager.getInstance().isDisplayBackgroundOrFullScreen()) {
            CastSettingManager.getInstance().setMaxAppInfoList(PCShareManager.getRegisteredInstance().getForegroundPackageName());
        }
    }

    public void updateDisplayInfo(DisplayInfo displayInfo) {
        refreshForegroundApp(displayInfo);
    }

    public Session createSession(SessionReq sessionReq) {
        return buildSession(sessionReq);
    }

    /**
     * 生成通道会话数据
     *
     * @param sessionReq 会话请求数据
     */
    public Session buildSession(SessionReq sessionReq) {
        String model = TextUtils.isEmpty(SystemProperties.MARKET_NAME) ? Build.MODEL : SystemProperties.MARKET_NAME;
        if (device == null) {
            EasyLog.debug(TAG, "getSendParams, device is null.");
            return null;
        }
        Size captureSize = device.getScreenInfo().getSize();
        Session session = new Session();
        session.setDeviceModel(model);
        session.setVideoWidth(captureSize.getWidth());
        session.setVideoHeight(captureSize.getHeight());
        session.setWithAudio(SystemProperties.isVivo);
        EasyLog.info(TAG, "send mime_type = " + mimeType);
        session.setMimeType(mimeType);

        return session;
    }

    public boolean moveToDisplayForVirtualDisplay(boolean isBackgroundScreen) {
        String packageName;
        // true moves the foreground app onto the virtual display (appScreenType 2); false moves
        // the app on the virtual display back to main (appScreenType 1). Both directions log the
        // package and direction.
        if (isBackgroundScreen) {
            setAppScreenType(2);
            packageName = PcMirroringUtil.getForegroundPackageName(CastContextProvider.getInstance().getContext());
            DisplayInfo displayInfo = DisplayInfoManager.getInstance().getDisplayInfo();
            if (TextUtils.isEmpty(displayInfo.getPackageName())) {
                displayInfo.setPackageName(packageName);
            }
            KeyNodeLogger config = CastConfigHolder.getInstance().getConfig();
            if (config != null) {
                config.onSaveCommonKeyNodeLog("pack_name", packageName);
                config.onSaveCommonKeyNodeLog("trans", "to virtual");
            }
        } else {
            setAppScreenType(1);
            packageName = getMirrorPackageName();
            KeyNodeLogger config = CastConfigHolder.getInstance().getConfig();
            if (config != null) {
                config.onSaveCommonKeyNodeLog("pack_name", packageName);
                config.onSaveCommonKeyNodeLog("trans", "to main");
            }
        }
        EasyLog.info(TAG, "start moveToDisplayForVirtualDisplay isBackgroundScreen：", isBackgroundScreen, ",packageName:", packageName);
        //防止启动器启动App到虚拟屏
        if (TextUtils.equals(packageName, AppSwitchUtils.LAUNCHER_PACKAGE)) {
            EasyLog.debug(TAG, "prevent launcher from moving to virtual screens.");
            if (isBackgroundScreen) {
                stopCurrentAppScreen();
                DisplayInfoManager.getInstance().moveAPPDefeatedUpdateSourceDisplayInfo();
            }
            return false;
        }
        if (serviceManager == null) {
            serviceManager = CastSource.getInstance().getServiceManager().getActivityManager();
        }
        // With the Android U drawn notify, the encoder holds its restart, and
        // getOrCreateVirtualDisplay will wait on moveAppLatch because movingApp is set.
        if (isBackgroundScreen || DisplayInfoManager.getInstance().isDisplayFullScreen()) {
            if (GlobalSettings.isUseScreenCoreSdkAndroidU() && VivoCommonApiUtil.isDrawnNotifySupported()) {
                movingApp = true;
                screenSession.setRestartPending(true);
            }
        }
        boolean result;
        if (isBackgroundScreen) {
            // The virtual direction runs only when the display info asks for a move. On Android T
            // it first waits up to 3000 ms for moveAppLatch.
            if (DisplayInfoManager.getInstance().getDisplayInfo().isMoveApp()) {
                if (GlobalSettings.isAndroidT()) {
                    awaitMoveAppLatch();
                }
                DisplayInfoManager.getInstance().getDisplayInfo().setFirstRotationVirtualDisplay(true);
                CastSource.getInstance().putReceiveConnectionRequestSuccess(packageName);
                if (GlobalSettings.isUseScreenCoreSdk()) {
                    result = DisplayApiUtil.moveAppToDisplay(virtualDisplay.getDisplay().getDisplayId(), 0, true, true, packageName);
                    if (result) {
                        moveToFoldableDisplay();
                    }
                } else {
                    result = serviceManager.moveToVirtualDisplay(virtualDisplay.getDisplay()
                            .getDisplayId(), true, true);
                }
            } else {
                EasyLog.debug(TAG, "result isMoveAppToDisplay false. is Display Background Screen false.");
                stopCurrentAppScreen();
                DisplayInfoManager.getInstance().moveAPPDefeatedUpdateSourceDisplayInfo();
                return false;
            }
        } else {
            if (GlobalSettings.isUseScreenCoreSdk()) {
                if (virtualDisplay != null) {
                    result = DisplayApiUtil.moveAppToDisplay(0, virtualDisplay.getDisplay().getDisplayId(), true, true, packageName);
                } else {
                    EasyLog.warn(TAG, "mVirtualDisplay is null");
                    result = false;
                }
            } else {
                result = serviceManager.moveToVirtualDisplay(0, true, true);
            }
        }
        // A failed move to the virtual display clears the app screen and reports failure to the
        // sink.
        if (!result && isBackgroundScreen) {
            stopCurrentAppScreen();
            DisplayInfoManager.getInstance().moveAPPDefeatedUpdateSourceDisplayInfo();
        }
        // After a successful move to the virtual display, orientation is set from the sink's
        // longer side, and OS2 sinks get the new package for that display id.
        if (isBackgroundScreen && result) {
            updateOrientationForVirtual(false, getMaxDisplaySize());
            if (CastContextProvider.getInstance().isAdaptPadOS2()) {
                DisplayInfoManager.getInstance().toSinkUpdatePackageName(virtualDisplay.getDisplay().getDisplayId(), packageName);
            }
        }
        // Clearing the flag stops moveAppToDisplay and applyDisplayInfo from acting on the same
        // request again.
        if (result) {
            DisplayInfoManager.getInstance().getDisplayInfo().setMoveApp(false);
        }
        EasyLog.info(TAG, "result moveToDisplayForVirtualDisplay:", result, ",isBackgroundScreen：", isBackgroundScreen, ",packageName:", packageName);
        return result;
    }

    /**
     * Acts only when an app is on the virtual display. It closes the app screen, reports failure,
     * and shows toast 4 when asked.
     */
    public void handleMoveAppFailure(boolean toast) {
        if (virtualDisplay == null) {
            return;
        }
        if (TextUtils.isEmpty(getMirrorPackageName())) {
            return;
        }
        stopCurrentAppScreen();
        DisplayInfoManager.getInstance().moveAPPDefeatedUpdateSourceDisplayInfo();
        if (toast) {
            CastSource.getInstance().showNotAppScreenToast(4);
        }
    }


    /**
     * The level must be a numeric string, or Integer.valueOf throws NumberFormatException. The
     * level becomes both the density and, through getVideoSize, the orientation value of the live
     * config.
     */
    public void setVideoLevel(String level) {
        this.videoLevel = Integer.valueOf(level);
        if (sessionConfig != null && device != null) {
            sessionConfig.setDensity(videoLevel);
            sessionConfig.setOrientation(GlobalSettings.getVideoSize(videoLevel));
            device.refreshScreenInfo(sessionConfig);
        }
        if (screenSession != null) {
            screenSession.markConfigChanged();
        }
    }

    /**
     * Works on a throwaway DisplayState, so sessionConfig is unchanged. It needs a live device.
     */
    public Size createSizeForLevel(int videoLevel) {
        DisplayState sessionConfig = new DisplayState();
        sessionConfig.setDensity(videoLevel);
        sessionConfig.setOrientation(GlobalSettings.getVideoSize(videoLevel));
        sessionConfig.setVisible(true);

        return device.computeVideoSize(sessionConfig);
    }

    /**
     * Needs mediaProjection and the metrics from initialize. Background screen takes its size from
     * the device's screen info; other modes take it from rect. The first call creates the display;
     * later calls reuse it with the new surface and size.
     */
    VirtualDisplay getOrCreateVirtualDisplay(Rect rect, Surface surface, Size dualSize, boolean isDualVirtualDisplay) {
        EasyLog.debug(TAG, "getOrCreateVirtualDisplay isDualVirtualDisplay:", isDualVirtualDisplay);
        if (mediaProjection == null) {
            EasyLog.debug(TAG, "mMediaProjection null");
            return null;
        }
        if (GlobalSettings.isUseScreenCoreSdkAndroidU() && VivoCommonApiUtil.isDrawnNotifySupported()) {
            // Consumes the pending-move flag before waiting, so only one call per move waits on
            // moveAppLatch.
            if (movingApp) {
                movingApp = false;
                awaitMoveAppLatch();
            }
            EasyLog.info(TAG, "getOrCreateVirtualDisplay isMovingApp:", movingApp, " - ", appScreenType);
            if (appScreenType == 1) {
                try {
                    CountDownLatch latch = new CountDownLatch(1);
                    latch.await(100, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    EasyLog.debug(TAG, "getOrCreateVirtualDisplay CountDownLatch InterruptedException.");
                }
            }
        }
        if (serviceManager == null) {
            serviceManager = CastSource.getInstance().getServiceManager().getActivityManager();
        }
        int width;
        int height;
        if (DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
            //Background screen fetches system display resolution.
            width = getDevice().getScreenInfo().getSize().getWidth();
            height = getDevice().getScreenInfo().getSize().getHeight();
            EasyLog.info(TAG, "BACKGROUND_SCREEN");
        } else {
            width = rect.width();
            height = rect.height();
        }
        EasyLog.debug(TAG, "Display size：", width, "-", height, "-", densityMetrics.densityDpi);
        if (virtualDisplay == null) {
            EasyLog.info(TAG, "createVirtualDisplay");
            String name;
            final Context applicationContext = CastContextProvider.getInstance().getContext();
            name = resolveVirtualDisplayName(applicationContext);
            EasyLog.info(TAG, "Build.VERSION.SDK_INT:", Build.VERSION.SDK_INT, "      virtualDisplayName:", name);
            // On the screen-core path the display name is registered first, so virtualDisplayId
            // holds the registered id before the projection display is created.
            if (GlobalSettings.isUseScreenCoreSdk()) {
                int registerFlags;
                if (GlobalSettings.isUseScreenCoreSdkAndroidV()) {
                    registerFlags = 1076101136;
                } else {
                    registerFlags = 2359312;
                }
                if (GlobalSettings.isUseScreenCoreSdkAndroidT()) {
                    registerFlags |= 0x80840;
                } else if (GlobalSettings.isUseScreenCoreSdk()) {
                    registerFlags |= 0x40;
                }
                final String packageName = context.getApplicationContext().getPackageName();
                EasyLog.info(TAG, "virtualDisplayFlags:", registerFlags);
                virtualDisplayId = DisplayApiUtil.registerVirtualDisplay(packageName, name, registerFlags);
                EasyLog.info(TAG, "registerVirtualDisplayInfo displayId:", virtualDisplayId, "    packageName:" + packageName);
            }
            int virtualDisplayFlags = getVirtualDisplayFlags();
            virtualDisplay = mediaProjection.createVirtualDisplay(name, width, height, densityMetrics.densityDpi, virtualDisplayFlags, surface, null, null);
            // Wakes any thread blocked in awaitVirtualDisplayLatch now that the display exists.
            releaseVirtualDisplayLatch();
        } else {
            final Device device = this.device;
            device.registerVirtualDisplayWatcher();
            // In dual mode the surface goes to the dual display, so the main display keeps its
            // current surface.
            if (!isDualVirtualDisplay) {
                virtualDisplay.setSurface(surface);
            }
            Point mVirtualSize = new Point();
            // 获取显示宽度和高度
            virtualDisplay.getDisplay().getSize(mVirtualSize);
            EasyLog.debug(TAG, "Display PreSize：", mVirtualSize.x, "-", mVirtualSize.y);
            EasyLog.debug(TAG, "resize：", width, "-", height, "-", densityMetrics.densityDpi, "-", getScreenType());
            virtualDisplay.resize(width, height, densityMetrics.densityDpi);
            // The size read before resize is compared with the target, because an unchanged size
            // needs an explicit encoder restart.
            checkVirtualDisplaySize(mVirtualSize.x, mVirtualSize.y, width, height);
        }
        if (isDualVirtualDisplay) {
            createDualVirtualDisplay(dualSize.getWidth(), dualSize.getHeight(), surface);
        }
        return virtualDisplay;
    }

    /**
     * On Android V each call flips a stored toggle, so successive creations alternate: stored
     * false gives "vivomirrorscreen" and stores true, and the next call gives "vivomirrorscreen2".
     * Other versions always use "vivomirrorscreen".
     */
    private String resolveVirtualDisplayName(Context applicationContext) {

        if (GlobalSettings.isUseScreenCoreSdkAndroidV()) {
            boolean virtualDisplayNameState = GlobalSettings.getVirtualDisplayNameState(applicationContext);
            GlobalSettings.setVirtualDisplayNameState(applicationContext, !virtualDisplayNameState);
            return virtualDisplayNameState ? "vivomirrorscreen2" : "vivomirrorscreen";
        } else {
            return "vivomirrorscreen";
        }
    }

    /**
     * Trace: 1080x2400 to 1080x2400 is portrait and unchanged, so it restarts. 2400x1080 unchanged
     * in window app screen is landscape, so it falls through and restarts only when the virtual
     * display has no app.
     */
    private void checkVirtualDisplaySize(int mVirtualWidth, int mVirtualHeight, int targetWidth, int targetHeight) {
        // 尺寸未变化时系统不会回调，需要主动触发重启编码
        if (mVirtualWidth == targetWidth && mVirtualHeight == targetHeight
                && (targetWidth <= targetHeight
                || !DisplayInfoManager.getInstance().isDisplayWindowAppScreen())) {
            screenSession.countRestart();
            return;
        }
        if (TextUtils.isEmpty(getMirrorPackageName())) {
            screenSession.countRestart();
        }
    }

    public void startScreenCapture(Context context, MediaProjection mediaProjection) {
        initialize(context, mediaProjection);
    }

    /**
     * A null WindowManager leaves both metrics at their defaults. Each call makes a new appLatch,
     * so a release from the previous session does not carry over.
     */
    public void initialize(Context context, MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        realMetrics = new DisplayMetrics();
        densityMetrics = new DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getRealMetrics(realMetrics);
            windowManager.getDefaultDisplay().getMetrics(densityMetrics);
        }
        appLatch = new CountDownLatch(1);
        configMap.clear();
        configMap.put("CURRENT_BIT_RATE", 4000000);
        configMap.put("frame_rate", 60);
        configMap.put("i_frame_interval", 1);
        screenSession.sendParameters(configMap);
    }

    /**
     * 获取支持的编解码格式 type形如【video/x, audio/x】
     * MediaFormat
     *
     * @param type 类型号
     */
    public static void initMimeType(String type) {
        EasyLog.info(TAG, "initMimeType type = " + type);
        EasyLog.info(TAG, "initMimeType mCurrentPlatFrom = " + SystemProperties.VIVO_FLATFROM);
        mimeType = GlobalSettings.getSupportMimeType();
    }

    /**
     * 分屏多窗口条件,是否支持投屏应用
     */
    private int checkSupportedAppScreen(DisplayInfo displayInfo) {
        if (DisplayInfoManager.getInstance().isDisplayBackgroundScreen() && (displayInfo.isFullScreen() || displayInfo.isAppScreen())) {
            if (GlobalSettings.isPictureInPictureMode()) {
                CastSource.getInstance().showNotAppScreenToast(3);
                return 2;
            } else if (!GlobalSettings.isSupportBackgroundScreenPhone()) {
                return 3;
            } else if (ServiceManager.isInSplitScreenMode()) {
                return 4;
            } else if (CastSource.getInstance().getServiceManager().isInFreeformWindowMode(
                    CastContextProvider.getInstance().getContext())) {
                return 5;
            } else if (GetSystemPropertiesUtils.isVivoMultiTaskModeEnabled(CastContextProvider.getInstance().getContext())) {
                if (!displayInfo.isNFCFullScreen()) {
                    CastSource.getInstance().showNotAppScreenToast(4);
                }
                return 6;
            }
        }
        return 1;
    }

    /**
     * Ends the moveAppLatch wait and clears movingApp. Without multi-window support it also takes
     * the sink out of loading.
     */
    public void onTargetDisplayReady(int targetDisplayId, String winName) {
        EasyLog.info(TAG, "targetDisplayId:", targetDisplayId, "   winName:", winName);
        if (!DisplayInfoManager.getInstance().isSupportMultiWindow()) {
            screenSession.sendSinkExitLoading();
        }
        movingApp = false;
        if (moveAppLatch == null) {
            return;
        }
        moveAppLatch.countDown();
    }

    /**
     * A full-screen sink switches to full app screen with the given orientation and size.
     * Otherwise it switches to app screen and takes its size from the device in the system
     * orientation. Only the screen-core path updates orientation and sends home after a success,
     * and the display info is sent to the sink whether or not the move succeeded.
     */
    public boolean startMusicAppScreen(String payload, int orientation, Size size) {
        if (DisplayInfoManager.getInstance().getDisplayInfo().isFullScreen()) {
            //全屏操作
            DisplayInfoManager.getInstance().updateToAppScreenFull(2, orientation, size);
            EasyLog.info(TAG, "StartApp sink Size:", DisplayInfoManager.getInstance().getDisplayInfo().getSize());
            refreshSessionConfig(new SessionReq(), DisplayInfoManager.getInstance().getDisplayInfo().isFullScreen());
        } else {
            //分屏操作
            DisplayInfoManager.getInstance().updateToAppScreen(2);
            DisplayInfo mDisplayInfo = DisplayInfoManager.getInstance().getDisplayInfo();
            Size deviceSize = device.getDisplayInfo(false).getSize();
            int maxSize = Math.max(deviceSize.getWidth(), deviceSize.getHeight());
            int minSize = Math.min(deviceSize.getWidth(), deviceSize.getHeight());
            if (GetSystemPropertiesUtils.getOrientationFromDisplay(CastContextProvider.getInstance().getContext()) == 2) {
                deviceSize = new Size(maxSize, minSize);
            } else {
                deviceSize = new Size(minSize, maxSize);
            }
            mDisplayInfo.setSize(deviceSize);
            refreshSessionConfig(new SessionReq(), mDisplayInfo.isFullScreen());
        }
        screenSession.markConfigChanged();
        CastSource.getInstance().putReceiveConnectionRequestSuccess(payload);
        boolean result;
        if (GlobalSettings.isUseScreenCoreSdk()) {
            result = DisplayApiUtil.moveAppToDisplay(virtualDisplay.getDisplay().getDisplayId(),
                    0, true, true, payload);
            if (result) {
                DisplayInfoManager.getInstance().getDisplayInfo().setMoveApp(false);
                updateOrientationForVirtual(false, getMaxDisplaySize());
                if (CastContextProvider.getInstance().isAdaptPadOS2()) {
                    DisplayInfoManager.getInstance().toSinkUpdatePackageName(virtualDisplay.getDisplay().getDisplayId(), payload);
                }
                moveToFoldableDisplay();
            }
        } else {
            result = serviceManager.moveToVirtualDisplay(virtualDisplay.getDisplay()
                    .getDisplayId(), true, true);
        }
        EasyLog.info(TAG, "result moveToDisplayForVirtualDisplay MUSIC_APP_SCREEN:", result, ",isBackgroundScreen：", true, ",packageName:", payload);
        DisplayInfo mDisplayInfo = DisplayInfoManager.getInstance().getDisplayInfo();
        if (result) {
            mDisplayInfo.setVirtualDisplayPackageName(getMirrorPackageName());
        }
        SinkChannels.sendMessageObject(mDisplayInfo);
        return result;
    }

    /**
     * Type 1 toggles the app screen off. Other types are checked first, and an unsupported screen
     * is reported to the sink as a successful move. Supported types 2 and 3 start full or music
     * app screen. Connect success is always reported; a failure is also reported, keyed
     * "MoveAppFailure" when the check passed.
     */
    public void reportAppScreen(String connectType, String sessionId,
                                int appScreenType, String payLoad,
                                int orientation, Size size) {
        boolean result;
        int notSupportAppScreenType;
        String notSupportAppScreenTypeStr;
        if (DisplayInfoManager.getInstance().getDisplayInfo().isFullScreen()) {
            notSupportAppScreenTypeStr = "1";
        } else {
            notSupportAppScreenTypeStr = "3";
        }
        if (1 == appScreenType) {
            onAppScreenToggle();
            result = true;
            notSupportAppScreenType = 1;
        } else {
            EasyLog.info(TAG, "appScreenType:", appScreenType, " notSupportAppScreenType:", (notSupportAppScreenType = resolveAppScreenType()));
            if (notSupportAppScreenType != 1) {
                DisplayInfoManager.getInstance().toSinkMoveAPPSuccessUpdateSourceDisplayInfo();
                result = true;
            } else {
                if (2 == appScreenType) {
                    result = startAppScreenFull(orientation, size);
                    // Full app screen is always reported with "1", even when the sink was not in
                    // full screen.
                    notSupportAppScreenTypeStr = "1";
                } else if (3 == appScreenType) {
                    result = startMusicAppScreen(payLoad, orientation, size);
                } else {
                    result = true;
                }
            }
        }
        CastSource.getInstance().putReportConnectSuccess(sessionId, notSupportAppScreenTypeStr,
                connectType, payLoad, true);
        if (!result) {
            String notSupportAppScreenTypeKey = notSupportAppScreenType == 1 ?
                    "MoveAppFailure" :
                    "" + notSupportAppScreenType;
            CastSource.getInstance().putCastNfcSwitchAppFailed(notSupportAppScreenTypeKey, sessionId, connectType, payLoad);
        }
    }

    /**
     * Connect type is "2" in app screen and "1" otherwise. Session id "2" is fixed, and the
     * app-screen type comes from the white list for the foreground package.
     */
    public void handleSizeEvent(SizeEvent sizeEvent) {
        String connectType = DisplayInfoManager.getInstance().getDisplayInfo().isAppScreen() ? "2" : "1";
        String payload = PcMirroringUtil.getForegroundPackageName(CastContextProvider.getInstance().getContext());
        int appScreenType = SystemConfigAppWhiteManage.getInstance().getSupportAppScreen(payload);
        reportAppScreen(connectType, "2", appScreenType, payload, sizeEvent.getExtra(), sizeEvent.getSize());
    }

    public void startNfcApp(SizeEvent sizeEvent) {
        handleSizeEvent(sizeEvent);
    }

    /**
     * Uses the same density thresholds as generateDevice on the existing config, and does nothing
     * to the config before generateDevice or after stopMirroring. Callers pass isFullScreen as
     * isBackground, so full screen skips markConfigChanged.
     */
    public void refreshSessionConfig(SessionReq sessionReq, boolean isBackground) {
        EasyLog.info(TAG, "onConfigChangeMaxSize isBackgroundScreen:", isBackground, "         SessionReq:", sessionReq.toString());
        if (sessionConfig != null && device != null) {
            EasyLog.debug(TAG, "generateDevice MaxSize:" + sessionReq.getMaxSize());
            int maxSize = sessionReq.getMaxSize();
            //配置信息的刷新
            if (maxSize >= GlobalSettings.getVideoSize(2)) {
                sessionConfig.setDensity(2);
            } else if (maxSize >= GlobalSettings.getVideoSize(1)) {
                sessionConfig.setDensity(1);
            } else {
                sessionConfig.setDensity(0);
            }
            sessionConfig.setOrientation(maxSize);
            device.refreshScreenInfo(sessionConfig);
        }
        if (screenSession != null && !isBackground) {
            screenSession.markConfigChanged();
        }
    }

    public void dispatchEvent(ControlEvent controlEvent) {
        if (eventController != null) {
            eventController.putEvent(controlEvent);
        }
    }

    public void sendControlEvent(ControlEvent controlEvent) {
        dispatchEvent(controlEvent);
    }

    public void setRecordThread(ScreenRecordThread screenRecordThread) {
        this.appScreenConfig = screenRecordThread;
    }

    /**
     * Synchronized. A report with the same orientation only updates the stored info. A new
     * orientation resizes only a multi-window app in full app screen: a portrait sink updates the
     * video size, then the sink's size drives the config and orientation.
     */
    public synchronized void setSinkDeviceInfo(SinkDeviceInfo sinkDeviceInfo) {
        if (this.sinkDeviceInfo != null && this.sinkDeviceInfo.orientation == sinkDeviceInfo.orientation) {
            this.sinkDeviceInfo = sinkDeviceInfo;
            EasyLog.debug(TAG, "setSinkDeviceInfo orientation not change.");
            return;
        }
        this.sinkDeviceInfo = sinkDeviceInfo;
        if (!DisplayInfoManager.getInstance().isFullAppScreen()) {
            EasyLog.debug(TAG, "setSinkDeviceInfo is not full app screen.");
            return;
        }
        if (!SystemConfigAppWhiteManage.isMultipleWindowApp(getMirrorPackageName())) {
            EasyLog.debug(TAG, "setSinkDeviceInfo is not multiple window app screen.");
            return;
        }
        if (!isLandscapeSink()) {
            updateVideoSize();
        }
        DisplayInfo mDisplayInfo = DisplayInfoManager.getInstance().getDisplayInfo();
        mDisplayInfo.setSize(new Size(sinkDeviceInfo.width, sinkDeviceInfo.height));
        refreshSessionConfig(new SessionReq(), mDisplayInfo.isFullScreen());
        screenSession.markConfigChanged();
        updateOrientationForVirtual(false, getMaxDisplaySize());
    }

    /**
     * The first argument is checked as a display id by isVirtualDisplay and passed on, and only
     * device type 0 is handled. Android R sets it for either screen; Android V resets it only for
     * the main screen.
     */
    public void setVirtualDisplayRotation(int rotation, boolean isMainScreen) {
        if (CastSource.getInstance().mDeviceType != 0) {
            return;
        }
        if (!isVirtualDisplay(rotation)) {
            return;
        }
        if (GlobalSettings.isUseScreenCoreSdkAndroidR()) {
            CastSource.getInstance().getServiceManager().getRotationManager().setRotation(rotation, isMainScreen);
        } else if (GlobalSettings.isUseScreenCoreSdkAndroidV()) {
            if (isMainScreen) {
                CastSource.getInstance().getServiceManager().getRotationManager().resetRotation(rotation);
            }
        }
    }

    /**
     * Needs generateDevice first, since both the controller and the encoder take device and
     * sessionConfig.
     */
    public void startSession(FrameListener frameListener) {
        final EventController controller = new EventController(device);
        eventController = controller;
        startEventController(controller);
        CastNetworkManager.getInstance().setMonitorListener(new NetworkMonitor2.NetworkListener() {
        });
        screenSession.setSessionListener(sessionConfig);
        screenSession.setDevice(device);
        screenSession.sendControlMessage(frameListener);
    }

    /**
     * A still-running previous loop is cancelled with interruption before the new one is posted.
     */
    private void startEventController(EventController controller) {
        if (eventFuture != null && !eventFuture.isDone()) {
            //如果未完成任务，则可以尝试取消，也可以使用该方法中断正在执行的任务
            eventFuture.cancel(true);
            eventFuture = null;
            EasyLog.warn(TAG, "startEventController mEventFuture cancel");
        }
        EasyLog.info(TAG, "startEventController");
        eventFuture = ThreadPoolUtils.postOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failure ends the loop and is only logged.
                    controller.runLoop();
                } catch (Exception e) {
                    EasyLog.debug(TAG, "Event controller stopped");
                }
            }
        });
    }

    public void startAppScreenFromRecents(String payload, String IdsType, Size size) {
        startTaskScreen(payload, IdsType, size);
    }

    /**
     * The orientation argument is taken from size.getMenuBarHeight(). The arguments go to
     * reportAppScreen in the order (payload, "3", type, IdsType), so payload fills the connectType
     * slot and IdsType is the package.
     */
    public void startTaskScreen(String payload, String IdsType, Size size) {
        int orientation = size.getMenuBarHeight();
        int appScreenType = SystemConfigAppWhiteManage.getInstance().getSupportAppScreen(IdsType);
        reportAppScreen(payload, "3", appScreenType, IdsType, orientation, size);
    }

    /**
     * Outside full app screen, and unless forced, it only resets the override (width -1) when
     * reset is supported or the override flag is off. Otherwise, for multi-window apps on the app
     * screen, a non-window screen holds the encoder restart, forces landscape through
     * updateOverrideConfig on a landscape sink, and requests the sink's orientation; window app
     * screen requests 1.
     */
    public void updateOrientationForVirtual(boolean isOverrideResetOrientation, int targetWidth) {
        if (!isOverrideResetOrientation && !DisplayInfoManager.getInstance().isFullAppScreen()) {
            EasyLog.info(TAG, "updateOrientationForVirtual is not full app screen and flag = ", isOverrideResetOrientation);
            if (VivoCommonApiUtil.isOverrideConfigResetSupported() || !CastContextProvider.getInstance().isOverrideMultipleWindowConfig()) {
                updateOverrideConfig(-1);
            }
            return;
        }
        DisplayInfo mDisplayInfo = DisplayInfoManager.getInstance().getDisplayInfo();
        if (!mDisplayInfo.isAppScreen()) {
            EasyLog.debug(TAG, "updateOrientationForVirtual is not app screen.");
            return;
        }
        if (!SystemConfigAppWhiteManage.isMultipleWindowApp(getMirrorPackageName())) {
            EasyLog.debug(TAG, "updateOrientationForVirtual is not multiple window app screen.   ");
            return;
        }
        int orientation = sinkDeviceInfo != null ? sinkDeviceInfo.orientation : 1;
        int requestedOrientation = 1;
        if (!DisplayInfoManager.getInstance().isWindowAppScreen()) {
            screenSession.setRestartPending(true);
            if (orientation == 2) {
                updateOverrideConfig(targetWidth);
            }
            requestedOrientation = orientation;
        }
        // On virtual-pad devices only landscape (2) is requested directly; portrait resets the
        // override instead.
        if (VivoCommonApiUtil.isVirtualPadSupported()) {
            if (requestedOrientation == 2) {
                ActivityManagerWrapper.getCastManager().setRequestOrientation(getDisplayId2(), requestedOrientation);
                EasyLog.info(TAG, "setRequestOrientation  requestedOrientation:", requestedOrientation);
            } else {
                updateOverrideConfig(-1);
            }
        } else {
            ActivityManagerWrapper.getCastManager().setRequestOrientation(getDisplayId2(), requestedOrientation);
            EasyLog.info(TAG, "setRequestOrientation  requestedOrientation:", requestedOrientation);
        }
    }

    /**
     * Loading this class is what creates the singleton, on the first getInstance call.
     */
    private static abstract class InstanceHolder {
        private static final ScreenCaptureManager instance = new ScreenCaptureManager();
    }

}
