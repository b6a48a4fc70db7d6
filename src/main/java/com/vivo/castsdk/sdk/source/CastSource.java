/*
 * Keeps the process-wide state of the casting source side and bridges callers to a bound
 * MirrorService, sink channels and a UI callback. The init method binds the service and stores the
 * callbacks. When the connection arrives, it starts casting, reports init done once and sets up
 * dialogs. The isOPVersion path also applies a fixed session config and enables audio output.
 * Messages to the sink go through SinkChannels, and failed sends can be queued in two synchronized
 * lists for callers to drain. The deInit method undoes the binding, clears caches and resets
 * clipboard, dialog and task state, and init must run again before reuse.
 */
package com.vivo.castsdk.sdk.source;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.castmodule.ActivityManagerWrapper;
import com.vivo.castmodule.AppNameUtils;
import com.vivo.castsdk.source.encode.AudioRecordManager;
import com.vivo.castmodule.BinaryEvent;
import com.vivo.castmodule.CastConfigHolder;
import com.vivo.castmodule.DragDataManager;
import com.vivo.castmodule.DragManager;
import com.vivo.castmodule.KeyNodeLogger;
import com.vivo.castmodule.MimeTypeUtils;
import com.vivo.castmodule.ScreenCaptureManager;
import com.vivo.castmodule.SerializableMessage;
import com.vivo.castmodule.ServiceManager;
import com.vivo.castmodule.SinkChannels;
import com.vivo.castmodule.TextEvent2;
import com.vivo.castmodule.VivoCommonApiUtil;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.common.utils.PcMirroringUtil;
import com.vivo.castsdk.sdk.common.BaseForegroundService;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DeviceVersionCompatibleManager;
import com.vivo.castsdk.sdk.common.SystemConfigAppWhiteManage;
import com.vivo.castsdk.sdk.common.gson.AppInfo;
import com.vivo.castsdk.sdk.common.gson.AppWhiteGroupBean;
import com.vivo.castsdk.sdk.common.gson.DeviceInfo;
import com.vivo.castsdk.sdk.common.gson.OpenFileInfo;
import com.vivo.castsdk.sdk.common.gson.SessionReq;
import com.vivo.castsdk.sdk.common.gson.SinkConnectWaitTimeInfo;
import com.vivo.castsdk.sdk.common.gson.Size;
import com.vivo.castsdk.sdk.common.gson.TaskMoveAppInfo;
import com.vivo.castsdk.sdk.common.settings.CastSettingManager;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.source.MirrorService;
import com.vivo.castsdk.source.PCShareManager;
import com.vivo.easy.logger.EasyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A single shared instance reached through getInstance. Most state is in plain fields, so callers
 * on different threads only see consistent values for the volatile binder and bind flag.
 */
public class CastSource {
    private static final String TAG = "CastSource";
    /**
     * One connection object is reused for every bind and unbind, so unbinding in deInit targets
     * the same connection that init registered.
     */
    private final SeviceConn mConn = new SeviceConn();
    /**
     * Volatile because it is written from the service-connection callbacks and read by setters
     * such as setDragCallback on other threads; a null value means no service is connected.
     */
    private volatile MirrorService.MirrorBinder mBinder;
    private IInitCallback mInitCallback;
    private ServiceManager mServiceManager;
    private Context mContext;
    /**
     * Records whether the bind call succeeded, so deInit only unbinds a connection that was
     * actually bound.
     */
    private volatile boolean isServiceBinded = false;
    /**
     * Only the value 0 lets setHideSoftInput change the soft-input setting; any other value makes
     * it return at once.
     */
    public int mDeviceType = 0;
    private DeviceInfo mDeviceInfo;//用来记录充当sink的设备的信息
    private TaskMoveAppInfo mTaskMoveAppInfo;//用来记录需要投屏的app的信息

    private int mSoundDevice = 1;
    private Size sinkSize;
    /**
     * Replaced on every await call; getRemoteVersionCountDown releases whichever latch is current.
     */
    private CountDownLatch mGetRemoteVersionCountDownLatch;
    private boolean isNFCFullAppScreenConnect = false;
    /**
     * nfc投屏时,app窗口的包名
     **/
    private String nfcAppScreenPackageName = "";
    private int mSinkSupportMaxSmWidthHeight;
    private DialogAndNotificationCallback mDialogAndNotificationCallback;
    private boolean isVivoCastState = false;
    /**
     * 投屏模块掉帧上报
     **/
    private boolean isSourceDropFrame = false, isSourceReportDropFrame = false;

    /**
     * Holds text messages that failed to send with caching requested. The list is synchronized per
     * call, so callers that iterate over it must lock on the list itself.
     */
    private List<String> cachedMessageList = Collections.synchronizedList(new ArrayList<String>(4));
    private List<SerializableMessage> cachedBinaryMessageList =
            Collections.synchronizedList(new ArrayList<SerializableMessage>(4));

    private ActivityManagerWrapper mActivityManager;
    public static final int SHOW_TOAST_SMALL_WINDOW = 1;//小窗口
    public static final int SHOW_TOAST_SPLIT_SCREEN = 2;//分屏
    public static final int SHOW_TOAST_PICTURE_IN_PICTURE = 3;//画中画

    public static final int SHOW_TOAST_SWITCHED_TO_MIRROR_MIRRORING = 4;

    /**
     * The holder idiom creates the instance lazily and thread-safely on the first getInstance
     * call, through JVM class initialization.
     */
    private static final class CastSourceHolder {
        private static final CastSource INSTANCE = new CastSource();
    }

    public static CastSource getInstance() {
        return CastSourceHolder.INSTANCE;
    }

    /**
     * Callbacks from the bind that init starts; the isOPVersion flag picks which of two start-up
     * paths runs.
     */
    private class SeviceConn implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            EasyLog.info(TAG, "onServiceConnected");
            mBinder = (MirrorService.MirrorBinder) service;
            // Blocks this callback's thread for up to 3000 ms, or until getRemoteVersionCountDown
            // fires, so the remote version is known before casting starts.
            if (CastContextProvider.getInstance().isNotGetRemoteVersion()) {
                getRemoteVersionCountDownLatchAwait();
            }
            if (!CastContextProvider.getInstance().isOPVersion()) {
                if (mBinder != null) {
                    mBinder.startCasting();
                }
                if (mInitCallback != null) {
                    // The init callback is cleared after firing, so a later reconnect does not
                    // report init done a second time.
                    mInitCallback.onInitDone();
                    mInitCallback = null;
                }
                if (mDialogAndNotificationCallback != null) {
                    mDialogAndNotificationCallback.initDialog(mContext);
                }
            } else {
                serviceConnected(name, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            EasyLog.info(TAG, "onServiceDisconnected");
            // Dropping the binder makes the binder-based setters no-ops until a new connection
            // arrives. The dialog callback is torn down and nulled, so UI reports are skipped
            // afterwards.
            mBinder = null;
            if (mDialogAndNotificationCallback != null) {
                mDialogAndNotificationCallback.deInit(mContext);
                mDialogAndNotificationCallback = null;
            }
        }
    }

    /**
     * Runs only for the isOPVersion path. It repeats the normal start-up steps and then pushes a
     * fixed capture session config and sets system flags before audio starts.
     */
    private void serviceConnected(ComponentName name, IBinder service) {
        //目前只OP的版本使用
        if (mBinder != null) {
            mBinder.startCasting();
        }
        if (mInitCallback != null) {
            mInitCallback.onInitDone();
            // attention: mInitCallback is only for init.
            mInitCallback = null;
        }
        if (mDialogAndNotificationCallback != null) {
            mDialogAndNotificationCallback.initDialog(mContext);
        }

        SessionReq sessionReq = new SessionReq();
        sessionReq.setMaxSize(1600);
        // 8000*1000 gives a bit rate of 8,000,000.
        sessionReq.setBitRate(8000*1000);
        sessionReq.setSplitFrame(false);
        sessionReq.setNoAudio(false);
        sessionReq.setMimeType("video/hevc");
        sessionReq.setSupportDragAndDrop(true);
        ScreenCaptureManager.getInstance().applySessionConfig(sessionReq);
        CastSettingManager.getInstance().updateSettingSystemOrSecureInt(CastContextProvider.getInstance().getContext(),
                "easy_share_pc_sharing",
                1);
        // The vivo_cast_state secure setting is written only when the cast type is 0.
        if (CastContextProvider.getInstance().getCastType() == 0) {
            CastSettingManager.getInstance().updateSettingSecureInt(CastContextProvider.getInstance().getContext(),
                    "vivo_cast_state", 1);
        }
        // The initialized check makes the app-screen config initialize and the audio toggle happen
        // only once, even if the service reconnects.
        if (!ScreenCaptureManager.getInstance().getOrCreateAppScreenConfig().isInitialized()) {
            ScreenCaptureManager.getInstance().getOrCreateAppScreenConfig().initialize();
            // The audio output switch is delayed by 1000 ms and run on a background thread, so
            // this callback does not block on it.
            ThreadPoolUtils.postOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    AudioRecordManager.getInstance().toggleOutputToPc();
                }
            }, 1000L);
        }
    }

    public Service getMirrorService() {
        return MirrorService.getInstance();
    }

    public int getSourceNotifyId() {
        return MirrorService.getInstance().getNotifyId();
    }

    /**
     * Creates a default ServiceManager lazily unless one was injected through setServiceManager.
     */
    public ServiceManager getServiceManager() {
        if (mServiceManager == null) {
            mServiceManager = new ServiceManager();
        }
        return mServiceManager;
    }

    public void setServiceManager(ServiceManager serviceManager) {
        mServiceManager = serviceManager;
    }

    /**
     * Has no effect if the service is not yet connected, so callers must register after init has
     * completed.
     */
    public void setDragCallback(IDragCallback dragCallback) {
        if (mBinder != null) {
            mBinder.registerDragCallback(dragCallback);
        }
    }

    /**
     * Only the first call's context is kept, and as its application context, so a later call
     * cannot replace it with an activity context. The code, data and notification extras are
     * passed to MirrorService in the bind intent.
     */
    public void init(
            Context context,
            CastSourceConfig sourceConfig,
            int code,
            Intent data,
            Notification foregroundNotification,
            IInitCallback callback,
            DialogAndNotificationCallback dialogInitCallback) {
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
        // Resetting both flags lets each new session report a dropped frame once.
        isSourceDropFrame = false;
        isSourceReportDropFrame = false;
        mInitCallback = callback;
        mDialogAndNotificationCallback = dialogInitCallback;
        if (mDialogAndNotificationCallback != null) {
            // Reports cast state 1 for the current foreground package before the service is even
            // bound.
            mDialogAndNotificationCallback.notifyCastStateChange(PcMirroringUtil.getForegroundPackageName(mContext), 1);
        }
        // Stored globally before binding, so that the service and setHideSoftInput can read it;
        // setHideSoftInput relies on this value not being null.
        GlobalSettings.sSourceConfig = sourceConfig;
        Intent intent = new Intent();
        intent.setClass(context, MirrorService.class);
        intent.putExtra("code", code);
        intent.putExtra("data", data);
        intent.putExtra("extra_foreground_notification", foregroundNotification);

        long startTime = SystemClock.elapsedRealtime();
        // Binds only when no binder exists. Otherwise the existing connection is reused and init
        // done is reported right away, without waiting for a callback.
        if (mBinder == null) {
            EasyLog.info(TAG, "mBinder is null, now bind mirrorServer");
            isServiceBinded = BaseForegroundService.bindForeground(mContext, mConn, intent);
        } else {
            EasyLog.info(TAG, "mBinder is not null, no need to bind again");
            if (mInitCallback != null) {
                mInitCallback.onInitDone();
            }
        }

        EasyLog.info(TAG, "bindService cost time: " + (SystemClock.elapsedRealtime() - startTime));
    }

    public void initContext(Context context) {
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
    }

    public void setVivoCastState(boolean vivoCastState) {
        isVivoCastState = vivoCastState;
    }

    public boolean isVivoCastState() {
        return isVivoCastState;
    }

    /**
     * Synchronized so that two teardowns cannot interleave. It sets both clipboard states to -1,
     * and it stops casting before unbinding while the binder is still usable.
     */
    public synchronized void deInit() {
        EasyLog.info(TAG, "deInit");
        updateSinkClipboardState(-1);
        updateSourceClipboardState(-1);
        CastContextProvider.getInstance().release();
        ThreadPoolUtils.release();
        if (mBinder != null) {
            mBinder.stopCasting();
        }
        if (isServiceBinded) {
            try {
                BaseForegroundService.unBind(mContext, mConn);
            } catch (Exception e) {
                EasyLog.error(TAG, " unbind: ", e.toString());
            }
            isServiceBinded = false;
        }
        mBinder = null;
        cachedMessageList.clear();
        cachedBinaryMessageList.clear();

        if (mDialogAndNotificationCallback != null) {
            mDialogAndNotificationCallback.deInit(mContext);
            mDialogAndNotificationCallback = null;
        }
        CastSource.getInstance().setTaskMoveAppInfo(null);

        // Fake power mode is switched off only when the display is locked and the Android R
        // screen-core SDK is not in use. The package name falls back to a literal if init never
        // set a context.
        if (!GlobalSettings.isUseScreenCoreSdkAndroidR()) {
            if (VivoCommonApiUtil.isDisplayLocked()) {
                VivoCommonApiUtil.setFakePowerMode(false, mContext != null ? mContext.getPackageName() : "com.vivo.upnpserver");
            }
        }
    }

    public void release() {
        CastSettingManager.getInstance().release();
    }

    public void clearCacheMessages() {
        cachedMessageList.clear();
    }

    public void clearCacheBinaryMessages() {
        cachedBinaryMessageList.clear();
    }

    public List<String> getCachedMessageList() {
        return cachedMessageList;
    }

    public List<SerializableMessage> getCachedBinaryMessageList() {
        return cachedBinaryMessageList;
    }

    public boolean sendTextMessageToSink(String msg) {
        return SinkChannels.sendText(msg);
    }

    /**
     * A message is queued only when sending fails and the cached flag is true. For example, a
     * failed send with cached set to false is dropped and false is returned.
     */
    public boolean sendTextMessageToSink(boolean asyncMsg, boolean cached, String msg) {
        final boolean status = SinkChannels.sendTextMessage(asyncMsg, msg);
        if (!status && cached) {
            cachedMessageList.add(msg);
        }
        return status;
    }

    /**
     * Unlike the text variant, every failed binary send is queued for a later resend by whoever
     * drains the list.
     */
    public boolean sendBinaryEventToSink(SerializableMessage msg) {
        boolean status = SinkChannels.sendMessageObject(msg);
        if (!status) {
            cachedBinaryMessageList.add(msg);
        }
        return status;
    }

    public void onUpdateWifiChannelType(int channel) {
        // Sends the channel as a binary event of type 1028 without caching; a failed send is lost.
        SinkChannels.sendMessageObject(new BinaryEvent((short) 1028, channel));
    }

    public void setSourceDropFrame(boolean sourceDropFrame) {
        isSourceDropFrame = sourceDropFrame;
    }

    /**
     * Reports only when the dialog callback exists, drop frames have been flagged through
     * setSourceDropFrame(true), and no report has yet been made since init. Later calls only log.
     */
    public void reportCastScreenDropFrame(float dropRate) {
        if (mDialogAndNotificationCallback != null && !isSourceReportDropFrame && isSourceDropFrame) {
            mDialogAndNotificationCallback.reportCastScreenDropFrame(dropRate);
            isSourceReportDropFrame = true;
        } else {
            EasyLog.debug(TAG, "reportCastScreenDropFrame callback is null or ", isSourceReportDropFrame, "-",
                    isSourceDropFrame);
        }
    }

    public void reportConnectTime(SinkConnectWaitTimeInfo info) {
        if (mDialogAndNotificationCallback == null) {
            EasyLog.debug(TAG, "reportConnectTime mDialogAndNotificationCallback is null.");
            return;
        }
        mDialogAndNotificationCallback.reportConnectTime(info);
    }

    public void putCastNfcSwitchAppFailed(String pkgName, String errorCode, String errMsg, String extra) {
        if (mDialogAndNotificationCallback == null) {
            EasyLog.debug(TAG, "putReportConnectSuccess mInitCallback is null.");
            return;
        }
        mDialogAndNotificationCallback.putCastNfcSwitchAppFailed(pkgName, errorCode, errMsg, extra);
    }

    public void putReportConnectSuccess(String network, String speed, String connected, String deviceName, boolean isNfcConnect) {
        if (mDialogAndNotificationCallback == null) {
            EasyLog.debug(TAG, "putReportConnectSuccess mInitCallback is null.");
            return;
        }
        mDialogAndNotificationCallback.putReportConnectSuccess(network, speed, connected, deviceName, isNfcConnect);
    }

    /**
     * With no dialog callback, the success is written straight to the key-node logger; otherwise
     * the dialog callback receives it instead.
     */
    public void msgChannelConnectSuccess() {
        if (mDialogAndNotificationCallback == null) {
            EasyLog.debug(TAG, "msgChannelConnectSuccess mDialogAndNotificationCallback is null.");
            KeyNodeLogger iCastSdkKeyNodeConfig = CastConfigHolder.getInstance().getConfig();
            if (iCastSdkKeyNodeConfig != null) {
                iCastSdkKeyNodeConfig.onSaveCommonKeyNodeLog("msg_channel", "success");
            }
            return;
        }
        mDialogAndNotificationCallback.msgChannelConnectSuccess();
    }

    public void putAudioSwitching(boolean audioSwitch) {
        if (mDialogAndNotificationCallback != null) {
            // Maps true to 2 and false to 1. The key-node log is written only when the dialog
            // callback is present.
            mDialogAndNotificationCallback.putAudioSwitching(audioSwitch ? 2 : 1);
            KeyNodeLogger iCastSdkKeyNodeConfig = CastConfigHolder.getInstance().getConfig();
            if (iCastSdkKeyNodeConfig != null) {
                iCastSdkKeyNodeConfig.onSaveAudioSwitchTypeBooleanKeyNodeLog(audioSwitch);
            }
        }
    }

    public void notifyCastStateChange(String packageName, int castState) {
        if (mDialogAndNotificationCallback == null) {
            EasyLog.debug(TAG, "notifyCastStateChange mInitCallback is null.");
            return;
        }
        mDialogAndNotificationCallback.notifyCastStateChange(packageName, castState);
    }

    public void onScreenToastShow() {
        if (mDialogAndNotificationCallback != null) {
            mDialogAndNotificationCallback.onScreenToastShow();
        }
    }


    public String getNfcAppScreenPackageName() {
        return nfcAppScreenPackageName;
    }

    public void setNfcAppScreenPackageName(String nfcAppScreenPackageName) {
        this.nfcAppScreenPackageName = nfcAppScreenPackageName;
    }

    public void putForceBrightnessOff() {
        if (mDialogAndNotificationCallback != null) {
            mDialogAndNotificationCallback.putForceBrightnessOff();
        }
    }

    public boolean isRecording() {
        return AudioRecordManager.getInstance().isRecording();
    }

    public void startAudioRecord() {
        if (CastContextProvider.getInstance().isNewMsgCmd()) {
            SinkChannels.sendMessageObject(new TextEvent2((short) 2));
        } else {
            SinkChannels.sendText("SEND_AUDIO_START_ENCODER:");
        }
        AudioRecordManager.getInstance().toggleOutputToPc();
    }

    public void stopAudioRecord() {
        if (CastContextProvider.getInstance().isNewMsgCmd()) {
            SinkChannels.sendMessageObject(new TextEvent2((short) 1));
        } else {
            SinkChannels.sendText("SEND_AUDIO_STOP_ENCODER:");
        }
        AudioRecordManager.getInstance().stopAudioThread();
    }

    public void refreshNotification() {
        CastSettingManager.getInstance().refreshNotification();
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    /**
     * 保存sink端的DeviceInfo
     */
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
    }

    /**
     * Returns false when no sink DeviceInfo is stored yet; otherwise the sink's compatible version
     * code decides.
     */
    public boolean isPADAddInputCode() {
        if (mDeviceInfo == null) {
            return false;
        }
        return DeviceVersionCompatibleManager.getInstance().isPadAddInputCode(
                mDeviceInfo.getCompatibleVersionCode());
    }

    /**
     * For device type 0, soft input is forced hidden when the sink lacks the input-code support,
     * or when the screen-core SDK is in use and the soft_keyboard feature is unsupported (&& binds
     * tighter than ||). Otherwise it follows the config's keyboard-keys setting.
     */
    public void setHideSoftInput() {
        if (getInstance().mDeviceType != 0) {
            return;
        }
        boolean padAddInputCode = getInstance().isPADAddInputCode();
        if (!padAddInputCode
                || GlobalSettings.isUseScreenCoreSdk() && !VivoCommonApiUtil.isFeatureSupported("soft_keyboard")) {
            GlobalSettings.sSourceConfig.setHideSoftInput(true);
            return;
        }
        GlobalSettings.sSourceConfig.setHideSoftInput(GlobalSettings.sSourceConfig.isKeyBoardKeys());
    }

    public void putReceiveConnectionRequestSuccess(String deviceName) {
        if (mDialogAndNotificationCallback != null) {
            mDialogAndNotificationCallback.putReceiveConnectionRequestSuccess(deviceName);
        }
    }

    public void updateSinkClipboardState(int state) {
        EasyLog.info(TAG, "update sink clip state: " + state);
        GlobalSettings.sinkClipboardState = state;
    }

    public void updateSourceClipboardState(int state) {
        EasyLog.info(TAG, "update source clip state: " + state);
        GlobalSettings.sourceClipboardState = state;
    }

    /**
     * Stores the state locally first, then tells the sink. The isOPVersion path sends a binary
     * event of type 5, and any other version sends a prefixed text command.
     */
    public void updateSourceClipboardEnable(int enable) {
        updateSourceClipboardState(enable);
        if (CastContextProvider.getInstance().isOPVersion()) {
            SinkChannels.sendMessageObject(new BinaryEvent((short) 5, enable));
        } else {
            SinkChannels.sendText("CAST_CLIPBOARD_STATE:" + enable);
        }
    }

    public void startPing() {
        CastSettingManager.getInstance().startPing();
    }

    public void notifyEndDropAndDropTaskManagerClear() {
        // Ends the drop and resets the data only when exactly one sealed drag item remains. With
        // two items, or one item still open, nothing happens.
        if (1 == DragDataManager.getInstance().getCount() && DragDataManager.getInstance().isSealed()) {
            EasyLog.debug(TAG, "real cancel upload: pad to source");
            DragManager.getInstance().notifyEndDrop();
            DragDataManager.getInstance().reset();
        }

    }

    public void setSinkSize(Size size) {
        sinkSize = size;
    }

    public Size getSinkSize() {
        return sinkSize;
    }

    public void updateNotification() {
        CastSettingManager.getInstance().updateNotification();
    }

    public void removeAllTaskForCast() {
        ScreenCaptureManager.getInstance().stopVirtualAppScreen();
    }

    /**
     * The notification is refreshed right after the change, so it shows the new sound device; the
     * default is 1.
     */
    public void setSoundDevice(int device) {
        mSoundDevice = device;
        updateNotification();
    }

    public int getSoundDevice() {
        return mSoundDevice;
    }

    /**
     * Any earlier latch is released first, so a thread still waiting on it is not left hanging. A
     * new latch is then awaited for at most 3000 ms; a timeout or interrupt is logged or ignored,
     * and the caller goes on.
     */
    public void getRemoteVersionCountDownLatchAwait() {
        if (mGetRemoteVersionCountDownLatch != null) {
            EasyLog.debug(TAG, "getRemoteVersionCountDownLatchAwait not null");
            mGetRemoteVersionCountDownLatch.countDown();
        }
        mGetRemoteVersionCountDownLatch = new CountDownLatch(1);
        try {
            EasyLog.debug(TAG, "wait for request move app latch");
            mGetRemoteVersionCountDownLatch.await(3000l, TimeUnit.MILLISECONDS);
            EasyLog.debug(TAG, "request move app latch has been counted down");
        } catch (InterruptedException e) {
            EasyLog.warn(TAG, "getRemoteVersionCountDownLatchAwait: e " + e);
        }
    }

    /**
     * Does nothing before any await has created a latch, so a count-down that arrives early is not
     * remembered.
     */
    public void getRemoteVersionCountDown() {
        if (mGetRemoteVersionCountDownLatch == null) {
            return;
        }
        mGetRemoteVersionCountDownLatch.countDown();
    }

    public void updateNFCFullAppScreenConnect() {
        int type = SystemConfigAppWhiteManage.getInstance().getSupportAppScreen(getNfcAppScreenPackageName());
        EasyLog.debug(TAG,
                "updateNFCFullAppScreenConnect type:",
                type,
                "     -     " ,nfcAppScreenPackageName);
        // Only support type 2 counts as full-app-screen; other types clear the flag.
        setNFCFullAppScreenConnect(type == 2);
    }

    public boolean isNFCFullAppScreenConnect() {
        return isNFCFullAppScreenConnect;
    }

    public void setNFCFullAppScreenConnect(boolean NFCFullAppScreenConnect) {
        isNFCFullAppScreenConnect = NFCFullAppScreenConnect;
    }

    /**
     * True only when a task app is stored, its support type is 2, and the given package name is
     * empty or the literal text "null". For example, type 2 with "null" gives true, but type 2
     * with a real package name gives false.
     */
    public boolean isTaskFullAppScreenConnect(String packageName) {
        if (mTaskMoveAppInfo == null) {
            return false;
        }
        int type = SystemConfigAppWhiteManage.getInstance().getSupportAppScreen(mTaskMoveAppInfo.getTaskPackageName());
        EasyLog.debug(TAG,
                "isTaskFullAppScreenConnect type:",
                type,
                "   packageName:" ,
                packageName);
        return type == 2 && (
                TextUtils.isEmpty(packageName) || "null".equals(packageName));
    }

    public TaskMoveAppInfo getTaskMoveAppInfo() {
        return mTaskMoveAppInfo;
    }

    public void setTaskMoveAppInfo(TaskMoveAppInfo taskMoveAppInfo) {
        mTaskMoveAppInfo = taskMoveAppInfo;
    }

    public void saveSystemConfigAppWhite(String message) {
        if (mDialogAndNotificationCallback == null) {
            EasyLog.debug(TAG, "saveSystemConfigAppWhite mDialogAndNotificationCallback is null.");
            return;
        }
        mDialogAndNotificationCallback.saveSystemConfigAppWhite(message);
    }

    /**
     * With no white-list bean for the state, it sends a binary event of type 1022 with the current
     * version code; otherwise it sends the bean as JSON in a text event of type 1016.
     */
    public void sendSystemConfigAppWhiteList(int state) {
        AppWhiteGroupBean bean = SystemConfigAppWhiteManage.getInstance().getSystemConfigAppWhite(state);
        SerializableMessage slMsg;
        if (bean == null) {
            slMsg = new BinaryEvent((short) 1022, SystemConfigAppWhiteManage.getInstance().CURRENT_VERSION_CODE);
        } else {
            String msg = new Gson().toJson(bean, AppWhiteGroupBean.class);
            slMsg = new TextEvent2((short) 1016, msg);
        }
        SinkChannels.sendMessageObject(slMsg);
    }

    public List<AppInfo> getAppInfoList() {
        return CastSettingManager.getInstance().getAppInfoList();
    }

    public List<AppInfo> getOpenMaxAppInfoList() {
        return CastSettingManager.getInstance().getOpenMaxAppInfoList();
    }

    public List<OpenFileInfo> getOpenFileInfoList() {
        return CastSettingManager.getInstance().getOpenFileInfoList();
    }

    public int getSinkSupportMaxSmWidthHeight() {
        return mSinkSupportMaxSmWidthHeight;
    }

    public void setSinkSupportMaxSmWidthHeight(int supportSmVersion) {
        mSinkSupportMaxSmWidthHeight = supportSmVersion;
    }

    public void showNotAppScreenToast(int textId) {
        if (mDialogAndNotificationCallback != null) {
            mDialogAndNotificationCallback.showNotAppScreenToast(textId);
        }
    }

    public void promptNoFilePermissions(String mime) {
        if (mDialogAndNotificationCallback != null) {
            boolean isNoFilePermissions = MimeTypeUtils.hasNoFilePermission(mime);
            mDialogAndNotificationCallback.promptNoFilePermissions(isNoFilePermissions);
        }
    }

    /**
     * Like setDragCallback, this is ignored until the service is connected.
     */
    public void setCastSourceCallback(ICastSourceCallback callback) {
        if (mBinder != null) {
            mBinder.registerSourceCallback(callback);
        }
    }

    /**
     * Needs a stored task app; sinkSize is passed as it stands, so it is null if setSinkSize was
     * never called.
     */
    public void taskStartActivityFromRecents(String packageName) {
        if (mTaskMoveAppInfo == null) {
            EasyLog.debug(TAG, "taskStartActivityFromRecents mTaskMoveAppInfo is null.");
            return;
        }
        ScreenCaptureManager.getInstance().startAppScreenFromRecents(packageName, mTaskMoveAppInfo.getTaskPackageName(), sinkSize);
    }

    public void keycodeBackExitAppScreen() {
        // Sent only while a mirrored package name is set. It goes through sendBinaryEventToSink,
        // so a failed send is cached.
        if (!TextUtils.isEmpty(ScreenCaptureManager.getInstance().getMirrorPackageName())) {
            getInstance().sendBinaryEventToSink(new TextEvent2((short) 1025));
        }
    }

    public boolean isScreenOff() {
        return DragManager.getInstance().isScreenOff();
    }

    public boolean isScreenLocked() {
        return DragManager.getInstance().isKeyguardLocked();
    }

    /**
     * Returns nothing; it checks whether a secure or password window is showing and pushes the
     * result to the sink. The activity manager is fetched lazily for the path that does not use
     * the screen-core SDK.
     */
    public void isSecureWindow() {
        boolean isPass = false;
        boolean isPwd = false;
        if (mActivityManager == null) {
            mActivityManager = CastSource.getInstance().getServiceManager().getActivityManager();
        }
        if (GlobalSettings.isUseScreenCoreSdk() || GlobalSettings.isUseScreenCoreSdkAndroidQ()) {
            isPass = VivoCommonApiUtil.isSecureDisplay(0);
            // The password-window check is skipped when the unhide_sec_imethod feature is
            // supported, so isPwd stays false.
            if (!VivoCommonApiUtil.isFeatureSupported("unhide_sec_imethod")) {
                isPwd = VivoCommonApiUtil.isSecureWindow(0);
            }
        } else {
            isPass = mActivityManager.checkSecureWindow();
            if (!VivoCommonApiUtil.isFeatureSupported("unhide_sec_imethod")) {
                isPwd = mActivityManager.checkPasswordWindow();
            }
        }

        PCShareManager.getRegisteredInstance().setSecurePageShown(isPass || isPwd);
        String foregroundPackageName = "";
        if (isPass || isPwd) {
            foregroundPackageName = PCShareManager.getRegisteredInstance().getForegroundPackageName();
            // Cuts a process suffix, so "com.example.app:remote" becomes "com.example.app". The
            // index > 0 check keeps the whole string when the colon is the first character.
            if (foregroundPackageName.contains(":")) {
                int index = foregroundPackageName.indexOf(":");
                if (index > 0) {
                    foregroundPackageName = foregroundPackageName.substring(0, index);
                }
            }
            // The package name is replaced by its app label, so the sink gets a readable name, and
            // only when a secure window was detected; otherwise it stays empty.
            foregroundPackageName = AppNameUtils.getAppLabel
                    (CastContextProvider.getInstance().getContext(), foregroundPackageName);
        }
        EasyLog.debug(TAG, "isSecureWindow isPass:" + isPass + " isPwd:" + isPwd);
        PCShareManager.NotifyPass notifyPass = new PCShareManager.NotifyPass(isPass, isPwd, foregroundPackageName);
        // The newer message protocol sends the object itself, and older sinks get it as JSON after
        // a text prefix.
        if (CastContextProvider.getInstance().isNewMsgCmd()) {
            SinkChannels.sendMessageObject(notifyPass);
        } else {
            String json = new Gson().toJson(notifyPass);
            SinkChannels.sendText("NOTIFY_PASS:" + json);
        }
    }
}
