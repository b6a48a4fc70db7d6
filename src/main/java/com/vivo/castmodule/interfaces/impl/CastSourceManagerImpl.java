/*
 * Implements the source side of a screen-cast session as a lazily created singleton. init checks
 * the config and wires the P2P layer; scan, connect, disconnect and the task-move calls then hand
 * off to shared managers such as P2PManager, CastSource and DisplayInfoManager. A single
 * SourceConnectCallback passes connection events to every registered listener and tears the
 * session down on disconnect. A connect that arrives while the device status is 0 is parked in
 * mTempParameters and replayed by the next disconnect, so those two methods cooperate through that
 * field. Incoming P2P payloads are filtered by service id, then decoded as a one-byte-tagged
 * binary command or, failing that, as UTF-8 text.
 */
package com.vivo.castmodule.interfaces.impl;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.vivo.castmodule.CastStateHandler;
import com.vivo.castmodule.common.CastCallbacks;
import com.vivo.castmodule.common.CastConfig;
import com.vivo.castmodule.common.NotificationBroadcastReceiver;
import com.vivo.castmodule.common.ReportManager;
import com.vivo.castmodule.common.eventflow.EventFlow;
import com.vivo.castmodule.common.gson.ExtraInfo;
import com.vivo.castmodule.common.p2p.BluetoothBinaryEvent;
import com.vivo.castmodule.common.p2p.ConnectParameters;
import com.vivo.castmodule.common.p2p.DeviceConnectionInfo;
import com.vivo.castmodule.common.p2p.DeviceScanInfo;
import com.vivo.castmodule.common.p2p.P2PCmdManager;
import com.vivo.castmodule.common.p2p.P2PManager;
import com.vivo.castmodule.common.settings.CastSettings;
import com.vivo.castmodule.common.utils.CastUtils;
import com.vivo.castmodule.common.vivofound.SourceVivoFound;
import com.vivo.castmodule.interfaces.BaseCastManager;
import com.vivo.castmodule.interfaces.ICastConnectCallback;
import com.vivo.castmodule.interfaces.ICastConnectInfoCallback;
import com.vivo.castmodule.interfaces.ICastDeviceIdCallback;
import com.vivo.castmodule.interfaces.ICastManager;
import com.vivo.castmodule.interfaces.ICastP2PCmdCallback;
import com.vivo.castmodule.interfaces.ICastScanCallback;
import com.vivo.castmodule.interfaces.ICastStatusCallback;
import com.vivo.castmodule.interfaces.PreemptChannelMutexResult;
import com.vivo.castmodule.TextEvent2;
import com.vivo.castmodule.CastSourceReconnectHandler;
import com.vivo.castmodule.CastSourceUtils;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.castsdk.sdk.common.SystemConfigAppWhiteManage;
import com.vivo.castsdk.sdk.common.gson.DisplayInfo;
import com.vivo.castsdk.sdk.common.gson.Size;
import com.vivo.castsdk.sdk.common.gson.TaskMoveAppInfo;
import com.vivo.castsdk.sdk.common.settings.CastSettingManager;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.castsdk.source.ForceBrightnessOffManager;
import com.vivo.connect.transfer.Payload;
import com.vivo.easy.logger.EasyLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import connect.ConnectManager;

import tasks.TaskCompleteListener;
import tasks.CompletableTask;

/**
 * All fields belong to the one shared instance, so every caller sees the same context, config,
 * pending parameters and task-move state.
 */
public class CastSourceManagerImpl extends BaseCastManager implements ICastManager {
    public static final String TAG = "CastSourceManagerImpl";
    /**
     * Assigned only in init and returned by its getter; null until init has run.
     */
    private SourceVivoFound mSourceVivoFound;
    private Context mContext;
    private CastConfig mConfig;
    private CastSettings mCastSettings;
    /**
     * Connect parameters parked by connect when status is 0. The delayed task in disconnect copies
     * them, connects with the copy and clears this field, so at most one pending connect is kept
     * and a later connect overwrites an earlier one.
     */
    private ConnectParameters mTempParameters;
    /**
     * Status captured by taskMoveAppVirtualDisplay. startRecentAppToVirtualDisplay compares it
     * with the current status to decide whether to show the toast.
     */
    private int mTaskConnectStatus;
    /**
     * Passed to taskStartActivityFromRecents. It is "0" unless status was 0 at task-move time;
     * then it is "2" for an app-screen display and "1" otherwise.
     */
    private String mState = "0";

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE once, on the first getInstance
     * call, and class loading makes that publication thread-safe.
     */
    private static final class CastSourceManagerImplHolder {
        private static final CastSourceManagerImpl INSTANCE = new CastSourceManagerImpl();
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private CastSourceManagerImpl() {
    }

    public static CastSourceManagerImpl getInstance() {
        return CastSourceManagerImplHolder.INSTANCE;
    }

    /**
     * One aggregator handed to P2PManager as the connect callback; listeners from init and connect
     * are collected inside it.
     */
    private SourceConnectCallback sourceConnectCallback = new SourceConnectCallback();

    /**
     * Forwards each connection event to every registered listener, skipping nulls, and adds its
     * own side effects around the dispatch.
     */
    private class SourceConnectCallback implements ICastConnectCallback {
        /**
         * Duplicates are kept out by setCallback; removeConnectCallback removes entries by equals.
         * The capacity of 2 is only a sizing hint.
         */
        private List<ICastConnectCallback> callbackList = new ArrayList<>(2);

        @Override
        public void onConnectSuccess(final DeviceConnectionInfo deviceConnectionInfo) {
            CastSourceUtils.updateNotification();
            // Clearing the close-button flag means a later onDisconnect will reset brightness and
            // show the disconnected notification, unless something sets the flag again first.
            P2PManager.getInstance().setDisconnectOnCloseBtn(false);
            for (ICastConnectCallback callback : callbackList) {
                if (callback == null) {
                    continue;
                }
                callback.onConnectSuccess(deviceConnectionInfo);
            }
            // The fallback name is set after the listeners have run, so they see the name as
            // received; only code reading this same object afterwards sees the fallback.
            if (TextUtils.isEmpty(deviceConnectionInfo.getDeviceName())) {
                deviceConnectionInfo.setDeviceName("Example Pad");
            }
        }

        @Override
        public void onDisconnect(String reason) {
            EasyLog.info(TAG, "onDisconnect");
            for (ICastConnectCallback callback : callbackList) {
                if (callback == null) {
                    continue;
                }
                callback.onDisconnect(reason);
            }
            // Marks the disconnect complete for P2PManager. Both payload parsers set it back to
            // false when the peer sends its server-close command.
            P2PManager.getInstance().disconnectComplete.set(true);
            CastSource.getInstance().deInit();
            NotificationBroadcastReceiver.deInitNotificationManager(mContext);
            DisplayInfoManager.getInstance().release();
            // The flag is true after disconnect here or after the peer's server-close command, and
            // false after connect success or the peer's P2P-disconnect command. Only when it is
            // false is the forced-brightness setting reset to 0 and the notification shown, with
            // 60 passed to it.
            if (!P2PManager.getInstance().isDisconnectOnCloseBtn()) {
                try {
                    CastSettingManager.getInstance()
                            .updateSettingSystemInt(
                                    CastContextProvider.getInstance().getContext(),
                                    "easy_share_force_brightness_off", 0);
                    ForceBrightnessOffManager.getInstance().release();
                } catch (IllegalArgumentException e) {
                    EasyLog.error(TAG, "resetForceBrightnessOff error:" + e.getMessage());
                }
                CastSourceUtils.showDisconnectedNotification(mContext, 60);
            }
        }

        public void setCallback(ICastConnectCallback callback) {
            // Ignores null and listeners already present, so repeated connect calls with the same
            // listener register it once.
            if (callback != null && !callbackList.contains(callback)) {
                callbackList.add(callback);
            }
        }

        @Override
        public void onConnectFail(int errorCode, String errorMsg) {
            for (ICastConnectCallback callback : callbackList) {
                if (callback == null) {
                    continue;
                }
                // The failure is reported inside the loop, once per non-null listener: with two
                // listeners it is recorded twice, and with none it is not recorded.
                ReportManager.getInstance().putConnectDeviceFail(errorCode);
                ReportManager.getInstance().getReportKeyNodeLog()
                        .saveCommonKeyNodeLog(TAG + "_error", errorMsg);
                callback.onConnectFail(errorCode, errorMsg);
            }
        }

        @Override
        public void onConnectSocketInit() {
            // Once the socket is initialized, MediaProjection capture is started from a step run
            // through EventFlow.
            EventFlow.newFlow(1)
                    .then(new Runnable() {
                        @Override
                        public void run() {
                            EasyLog.info(TAG, "start MediaProjection");
                            CastStateHandler.startMediaProjection(mContext);
                        }
                    }).start();
        }
    }

    /**
     * Backs checkConnectionMutex and preemptChannelMutexResource.
     */
    private CheckConnectionMutexTools connectionMutexTools = new CheckConnectionMutexTools();

    @Override
    public void init(@NonNull Context context, @NonNull CastConfig config) {
        // The context is published before anything else because the SDK init and the settings
        // write below read it back from CastContextProvider.
        CastContextProvider.getInstance().setContext(context);
        // The cast throws ClassCastException unless the context passed in is the Application
        // itself.
        initViVoCastSDK((Application) context);
        CastCallbacks castCallbacks = config.getCastCallbacks();
        CastSettingManager.getInstance()
                .updateSettingSecureInt(CastContextProvider.getInstance().getContext(),
                        "vivo_cast_state", 0);
        // Validation comes after the SDK init and the settings write, so a rejected config still
        // leaves those effects. A null CastCallbacks throws without any onInitResult call.
        if (castCallbacks == null) {
            throw new NullPointerException("CastCallbacks is null");
        }
        // All three resource ids must be non-zero. Any zero id reports 201 and then throws, so
        // none of the fields below is set.
        if (config.getNotificationIconResId() == 0
                || config.getNotificationSmallIconResId() == 0
                || config.getAppNameResId() == 0) {
            castCallbacks.onInitResult(201, "missing notificationIcons or appName");
            throw new IllegalArgumentException("config missing notificationIcons or appName");
        }
        // Success is reported before mContext and mConfig are stored, so anything run from this
        // callback still sees their earlier values.
        castCallbacks.onInitResult(200, "init success");

        mContext = context;
        mConfig = config;
        // Role 1 is written into the caller's own config object, which this instance keeps by
        // reference.
        mConfig.setCastRole(1);
        // The config's listener is registered first, so it is notified ahead of any listener that
        // connect adds later.
        sourceConnectCallback.setCallback(mConfig.getICastConnectCallback());
        P2PManager.getInstance().init(context);
        mSourceVivoFound = new SourceVivoFound(context, config);
        // getCastSettings reads mContext, so this call must stay after mContext is assigned.
        CastSourceManagerImpl.getInstance().getCastSettings().updateSinkAppWhiteList();
    }

    @Override
    public void scan(ICastScanCallback scanCallback) {
        // The scan starts only after checkAuthorization returns.
        checkAuthorization();
        P2PManager.getInstance().startScan(1, scanCallback);
    }

    @Override
    public void stopScan() {
        P2PManager.getInstance().stopScan();
    }

    @Override
    public void connect(ConnectParameters connectParameters, ICastConnectCallback castConnectCallback) {
        // Null arguments are only logged; no callback is told.
        if (connectParameters == null || castConnectCallback == null) {
            EasyLog.debug(TAG, "connect parameters is error!");
            return;
        }
        // checkNetwork is given the listener; when it fails, this method returns before that
        // listener is registered.
        boolean isNetNormal = CastUtils.checkNetwork(mContext, castConnectCallback, null);
        if (!isNetNormal) {
            EasyLog.warn(TAG, "network exception");
            return;
        }

        // The listener and the P2P command callback are installed before any connect starts, so
        // events from the new link reach both.
        sourceConnectCallback.setCallback(castConnectCallback);
        setSourceCastP2PCmdCallback();

        int status = P2PManager.getInstance().getDeviceConnectStatus();
        //1.判断是否存在连接,不存在正常连接，存在连接，需要先断开连接，再重连
        if (status == 0) {
            // With status 0 no connect starts here; the parameters wait until disconnect runs, and
            // its delayed task connects with them.
            mTempParameters = connectParameters;
            EasyLog.debug(TAG, "connect getDeviceConnectStatus is STATUS_CONNECTED.");
        } else {
            // Any other status connects at once through the shared aggregator callback.
            P2PManager.getInstance().selectDeviceConnect(connectParameters, true, sourceConnectCallback);
        }
    }

    @Override
    public void getDeviceConnectStatus(String deviceId, String serviceId,
                                       @NonNull ICastStatusCallback castStatusCallback) {
        P2PManager.getInstance().getDeviceConnectStatus(deviceId, serviceId, castStatusCallback);
    }

    @Override
    public boolean isSupportBackgroundScreenPhone() {
        return GlobalSettings.isSupportBackgroundScreenPhone();
    }

    @Override
    public void cancelConnect(String serviceId) {
        int status = P2PManager.getInstance().getDeviceConnectStatus();
        // The flag is true only for status 0 or 1; any other status logs and returns without
        // rejecting.
        boolean mainThreadLooper = status == 1
                || (status == 0);

        if (!mainThreadLooper) {
            EasyLog.debug(TAG, "cancelConnect getDeviceConnectStatus:", status);
            return;
        }
        // Rejects the pending connection for serviceId with code 2016.
        P2PManager.getInstance().rejectConnect(serviceId, 2016);
    }

    @Override
    public void disconnect(String serviceId) {
        // Code 2032 is used. The report below runs right away, before the 500 ms delayed teardown
        // has happened.
        disconnect(serviceId, 2032);
        ReportManager.getInstance().putScreenDisconnect("5");
    }

    public void disconnect(final String deviceId, final int failCode) {
        // Set first so the onDisconnect that follows skips the brightness reset and the
        // disconnected notification.
        P2PManager.getInstance().setDisconnectOnCloseBtn(true);
        //1、向sink发送服务端退出标记
        P2PCmdManager.getInstance().sendSourceServerClose();
        // Teardown runs on the main thread 500 ms later, and the status is read at that moment,
        // not at call time.
        ThreadPoolUtils.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                int deviceStatus = P2PManager.getInstance().getDeviceConnectStatus();
                // Only status 2 at that moment triggers reportBusinessInfo with the device id.
                if (deviceStatus == 2) {
                    IObdeToServiceImpl.getInstance()
                            .reportBusinessInfo(2, deviceId);
                }
                P2PManager.getInstance().disconnect(failCode);
                CastSource.getInstance().deInit();
                // A connect parked while status was 0 is replayed here. Its five fields are copied
                // into a new object, which is connected with the aggregator, and the field is
                // cleared so the replay happens once.
                if (mTempParameters != null) {
                    ConnectParameters temp = new ConnectParameters();
                    temp.setDeviceName(mTempParameters.getDeviceName());
                    temp.setDeviceId(mTempParameters.getDeviceId());
                    temp.setServiceId(mTempParameters.getServiceId());
                    temp.setSameOpenId(mTempParameters.isSameOpenId());
                    temp.setConnectType(mTempParameters.getConnectType());
                    P2PManager.getInstance().selectDeviceConnect(temp, true,
                            sourceConnectCallback);
                    mTempParameters = null;
                }
            }
        }, 500);
    }

    @Override
    public void reconnect(ConnectParameters connectParameters, ICastConnectCallback castConnectCallback) {
        // Status 2 is set before the callback lookup, so it stays set even when castCallbacks is
        // null and no reconnect is requested.
        P2PManager.getInstance().setDeviceStatus(2);
        // The parameters are reshaped into a DeviceScanInfo with device type 0; a null
        // connectParameters throws here.
        DeviceScanInfo deviceScanInfo = new DeviceScanInfo();
        deviceScanInfo.setDeviceId(connectParameters.getDeviceId());
        deviceScanInfo.setServiceId(connectParameters.getServiceId());
        deviceScanInfo.setDeviceName(connectParameters.getDeviceName());
        deviceScanInfo.setSameOpenId(connectParameters.isSameOpenId());
        deviceScanInfo.setDeviceType(0);

        // mConfig is set only by init; before init this line throws NullPointerException.
        CastCallbacks castCallbacks = mConfig.getCastCallbacks();
        if (castCallbacks == null) {
            EasyLog.warn(TAG, "castCallbacks is null");
            return;
        }
        castCallbacks.reconnect(deviceScanInfo);
    }

    public CastConfig getCastConfig() {
        return mConfig;
    }

    public void removeConnectCallback(ICastConnectCallback connectCallback) {
        // Removes by equals; a listener that was never registered is ignored.
        sourceConnectCallback.callbackList.remove(connectCallback);
    }

    @Override
    public int checkConnectionMutex() {
        return connectionMutexTools.checkConnectionMutex();
    }

    @Override
    public void preemptChannelMutexResource(int channelMutexType, PreemptChannelMutexResult channelMutexResult) {
        connectionMutexTools.preemptChannelMutexResource(channelMutexType, channelMutexResult);
    }

    public CastSettings getCastSettings() {
        // Creates the settings object once. initSharedPf still runs on every access with the
        // current mContext, which is null before init.
        if (mCastSettings == null) {
            mCastSettings = new CastSettings();
        }
        mCastSettings.initSharedPf(mContext);
        return mCastSettings;
    }

    @Override
    public void startRecentAppToVirtualDisplay(String taskPackageName) {
        EasyLog.debug(TAG, "startRecentAppToVirtualDisplay  taskPackageName:", taskPackageName);
        // Needs the task info recorded by taskMoveAppVirtualDisplay; without it nothing happens.
        if (CastSource.getInstance().getTaskMoveAppInfo() == null) {
            EasyLog.debug(TAG, "startRecentAppToVirtualDisplay getTaskMoveAppInfo is null.");
            return;
        }
        int status = P2PManager.getInstance().getDeviceConnectStatus();
        if (!GlobalSettings.isSupportBackgroundScreenPhone()) {
            EasyLog.debug(TAG, "source not support app Screen.");
            // The toast shows only if the status now equals the one captured at task-move time,
            // for example 0 then and 0 now; any change between the two suppresses it.
            if (mTaskConnectStatus == status) {
                CastSource.getInstance().onScreenToastShow();
            }
            return;
        }
        int backState = SystemConfigAppWhiteManage.getInstance()
                .getSupportAppScreen(taskPackageName);
        // Back states 2 and 3 send a binary event with code 1024 to the sink before the task is
        // started; other values send nothing.
        if (2 == backState || 3 == backState) {
            CastSource.getInstance().sendBinaryEventToSink(
                    new TextEvent2((short) 1024));
        }
        // Only status 0 starts the task. The package name and start flag are stored first, then
        // taskStartActivityFromRecents runs on a background thread 500 ms later with the mState
        // chosen at task-move time.
        if (status == 0) {
            DisplayInfoManager.getInstance().setTaskPackageName(taskPackageName);
            DisplayInfoManager.getInstance().setTaskStartFlag(true);
            ThreadPoolUtils.postOnBackgroundThread(() -> {
                CastSource.getInstance().taskStartActivityFromRecents(mState);
            }, 500);
        }
    }

    @Override
    public boolean isAppScreen() {
        return DisplayInfoManager.getInstance().getDisplayInfo().isAppScreen();
    }

    @Override
    public void taskMoveAppVirtualDisplay(int taskId, Bundle basic, String taskPackageName) {
        EasyLog.info(TAG, "taskMoveAppVirtualDisplay taskId:", taskId, "     taskPackageName:", taskPackageName);
        // When getOS20FrameworkSupportState is false, neither status, mState nor new task info is
        // recorded.
        if (!GlobalSettings.getOS20FrameworkSupportState()) {
            EasyLog.debug(TAG, "taskMoveAppVirtualDisplay getOS20FrameworkSupportState is false.");
            return;
        }
        mTaskConnectStatus = P2PManager.getInstance().getDeviceConnectStatus();
        // Worked cases: status 0 with an app-screen display gives "2", status 0 otherwise gives
        // "1", and a non-zero status such as 2 gives "0".
        mState = mTaskConnectStatus == 0 ? DisplayInfoManager
                .getInstance()
                .getDisplayInfo().isAppScreen() ? "2" : "1" : "0";
        CastSource.getInstance().setTaskMoveAppInfo(
                new TaskMoveAppInfo(taskId, basic, taskPackageName));
    }

    @Override
    public void taskMoveAppVirtualDisplayFinish() {
        EasyLog.debug(TAG, "taskMoveAppVirtualDisplayFinish");
        // After 2000 ms on a background thread, the recorded task info is dropped unless status is
        // then 0 or 1; in those two cases it is kept for a later startRecentAppToVirtualDisplay.
        ThreadPoolUtils.postOnBackgroundThread(() -> {
            int status = P2PManager.getInstance().getDeviceConnectStatus();
            if (status != 0
                    && status != 1) {
                CastSource.getInstance().setTaskMoveAppInfo(null);
            }
        }, 2000);
    }

    @Override
    public boolean switchAudioPlayingDevice() {
        // Returns false without touching audio unless status is 0; otherwise it flips the
        // recorder's state and returns true.
        if (P2PManager.getInstance().getDeviceConnectStatus()
                != 0) {
            EasyLog.debug(TAG, "Not in the cast screen.");
            return false;
        }
        // Which recorder is toggled depends on the device type reported by CastUtils: the
        // sink-side one on that type, the source-side one elsewhere.
        if (CastUtils.isVivoPad()) {
            if (CastSink.getInstance().isRecordingPlaying()) {
                CastSink.getInstance().stopAudioRecord();
            } else {
                CastSink.getInstance().startAudioRecord();
            }
        } else {
            if (CastSource.getInstance().isRecording()) {
                CastSource.getInstance().stopAudioRecord();
            } else {
                CastSource.getInstance().startAudioRecord();
            }
        }
        return true;
    }

    @Override
    public boolean isRemoteRecordingPlaying() {
        // Reads the same recorder that switchAudioPlayingDevice toggles on this device type, so
        // the two agree.
        return CastUtils.isVivoPad() ? CastSink.getInstance().isRecordingPlaying()
                : CastSource.getInstance().isRecording();
    }

    @Override
    public void getLocalDeviceId(ICastDeviceIdCallback castDeviceIdCallback) {
        if (castDeviceIdCallback == null) {
            EasyLog.info(TAG, "getLocalDeviceId: castDeviceIdCallback is null");
            return;
        }
        // The id arrives asynchronously; the callback gets the task result on success and an empty
        // string on failure.
        ConnectManager.getConnectionClient(mContext).getDeviceId()
                .addOnCompleteListener(new TaskCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull CompletableTask<String> completableTask) {
                if (completableTask.isSuccessful()) {
                    castDeviceIdCallback.onDeviceId(completableTask.getResult());
                    EasyLog.info(TAG, "getLocalDeviceId: is Successful");
                } else {
                    castDeviceIdCallback.onDeviceId("");
                    EasyLog.info(TAG, "getLocalDeviceId: is Error");
                }
            }
        });
    }

    @Override
    public void getConnectInfo(ICastConnectInfoCallback castConnectInfoCallback) {
        if (castConnectInfoCallback == null) {
            EasyLog.info(TAG, "getConnectInfo: castConnectInfoCallback is null");
            return;
        }

        // Both values stay empty unless the connection is NFC-typed. Then connectType is "2" with
        // the virtual-display app name for an app-screen display, or "1" with the ordinary app
        // name.
        String appName = "";
        String connectType = "";

        boolean isNfc = P2PManager.getInstance().isNFCConnectType();

        if (isNfc) {
            DisplayInfo displayInfo = DisplayInfoManager.getInstance().getDisplayInfo();
            if (displayInfo.isAppScreen()) {
                appName = displayInfo.getVirtualDisplayAppName();
                connectType = "2";
            } else {
                appName = displayInfo.getAppName();
                connectType = "1";
            }
        }

        EasyLog.info(TAG, "getConnectType : ", connectType, "   isNfc : ", isNfc, "  appName : ", appName);

        castConnectInfoCallback.connectInfo(connectType, appName);
    }

    @Override
    public void deInit() {
        // Goes through the one-argument disconnect, so code 2032 and the screen-disconnect report
        // apply; getConnectionDeviceInfo must return non-null here.
        CastSourceManagerImpl.getInstance()
                .disconnect(P2PManager.getInstance().getConnectionDeviceInfo().getDeviceId());
    }

    public void deInit(int failCode) {
        // Same teardown with a caller-chosen fail code and no screen-disconnect report.
        CastSourceManagerImpl.getInstance()
                .disconnect(P2PManager.getInstance().getConnectionDeviceInfo().getDeviceId(),
                        failCode);
    }

    public SourceVivoFound getVivoFound() {
        return mSourceVivoFound;
    }

    public void setSourceCastP2PCmdCallback() {
        // Installs the payload handler below; connect calls this on every attempt.
        P2PManager.getInstance().setCastP2PCmdCallback(sourceCastP2PCmdCallback);
    }

    private ICastP2PCmdCallback sourceCastP2PCmdCallback = new ICastP2PCmdCallback() {
        @Override
        public void onPayloadReceived(String endpointId, Payload payload) {
            String info;
            // Only payloads with non-empty extra info are filtered: that JSON must parse and carry
            // P2PManager.SERVICE_ID, or the payload is dropped. Payloads without extra info skip
            // the check.
            if (payload != null && !TextUtils.isEmpty(payload.getExtraInfo())) {
                try {
                    info = payload.getExtraInfo();
                    EasyLog.debug(TAG, "onPayloadReceived getExtraInfo:", info);
                    ExtraInfo extraInfo = new Gson().fromJson(info, ExtraInfo.class);
                    if (!P2PManager.SERVICE_ID.equals(extraInfo.getServiceId())) {
                        EasyLog.debug(TAG, "onPayloadReceived getExtraInfo payload is not cast screen message.");
                        return;
                    }
                } catch (Exception e) {
                    EasyLog.debug(TAG, "onPayloadReceived payload is fromJson exceptions.");
                    return;
                }
            }
            // Binary decoding is tried first; text parsing runs only when the binary parser
            // returns false.
            if (parsePayloadByBinary(payload)) {
                return;
            }
            parsePayload(payload);
        }

    };

    private void parsePayload(Payload payload) {
        // Only type 1 payloads are decoded, as UTF-8 text.
        if (payload == null || payload.getType() != 1) {
            EasyLog.warn(TAG, "payload is null or not bytes");
            return;
        }
        String text = new String(payload.getBytes(), StandardCharsets.UTF_8);
        EasyLog.debug(TAG, "parsePayload text = " + text);
        // Exact-match commands are checked first, then prefix commands; text that matches none is
        // only logged.
        if (TextUtils.equals("SourceCastServiceClose:", text)) {
            // Same effect as binary tag 1: the next onDisconnect counts as close-button initiated,
            // and disconnectComplete goes back to false.
            P2PManager.getInstance().setDisconnectOnCloseBtn(true);
            P2PManager.getInstance().disconnectComplete.set(false);
        } else if (TextUtils.equals("SinkCastServiceReConnectSuccess:", text)) {
            CastSourceReconnectHandler.getInstance().setConnected(true);
        } else if (TextUtils.equals("SinkCastNotifyP2PDisconnect:", text)) {
            P2PManager.getInstance().setDisconnectOnCloseBtn(false);
            // Same as binary tag 101: disconnects with code 2025 and deinitializes the source. The
            // flag is cleared, so onDisconnect resets brightness and shows the notification.
            P2PManager.getInstance().disconnect(2025);
            CastSource.getInstance().deInit();
        } else if (text.startsWith("RemoteDeviceBuildTime = ")) {
            // The rest of the text is stored verbatim as the remote build time; replace removes
            // every occurrence of the prefix, not just the leading one.
            CastContextProvider.getInstance().setRemoteDeviceBuildTime(text.replace("RemoteDeviceBuildTime = ", ""));
            // sendRemoteDeviceBuildTime goes to the pre-connect device only when isOPVersion is
            // false.
            if (!CastContextProvider.getInstance().isOPVersion()) {
                P2PCmdManager.getInstance().sendRemoteDeviceBuildTime(P2PManager.getInstance().getPreConnectDevice());
            }
        } else if (text.startsWith("RemoteCastModuleVersion = ")) {
            // Unlike the build-time branch, this reply is always sent, and before the remote value
            // is parsed.
            P2PCmdManager.getInstance().sendRemoteCastModuleVersion(P2PManager.getInstance().getPreConnectDevice());
            CastContextProvider.getInstance().setOS20FrameworkSupportState(GlobalSettings.getOS20FrameworkSupportState());
            try {
                // A non-numeric value such as "RemoteCastModuleVersion = abc" is logged and leaves
                // the stored version unchanged.
                CastContextProvider.getInstance().setRemoteCastModuleVersion(Integer.parseInt(text.replace("RemoteCastModuleVersion = ", "")));
            } catch (NumberFormatException e) {
                EasyLog.info(TAG, "Exception ", e.toString());
            }
        } else if (text.startsWith("sinkConnectAccept:")) {
            if (!CastContextProvider.getInstance().isOPVersion()) {
                P2PCmdManager.getInstance().sendRemoteCastModuleVersion(P2PManager.getInstance().getPreConnectDevice());
            }
            EasyLog.debug(TAG, "P2P_CMD_SINK_CONNECT_ACCEPT:", text);
            // The suffix is JSON for a Size. An empty suffix keeps the previous size but still
            // starts the task app below.
            String sizeStr = text.replace("sinkConnectAccept:", "");
            if (!TextUtils.isEmpty(sizeStr)) {
                Size size = new Gson().fromJson(sizeStr, Size.class);
                DisplayInfoManager.getInstance().getDisplayInfo().setSize(size);
                CastSource.getInstance().setSinkSize(size);
            }
            P2PManager.getInstance().sendSourceToSinkTaskStartApp();
        } else if (text.startsWith("SinkCodecSupportMaxWH:")) {
            try {
                // The suffix must be a plain integer such as "1920"; anything else is logged and
                // ignored.
                String maxWidthHeight = text.replace("SinkCodecSupportMaxWH:", "");
                int smWidthHeight = Integer.parseInt(maxWidthHeight);
                CastSource.getInstance().setSinkSupportMaxSmWidthHeight(smWidthHeight);
            } catch (Exception e) {
                EasyLog.info(TAG, "Exception ", e.toString());
            }
        } else {
            EasyLog.info(TAG, "other text");
        }
    }

    private boolean parsePayloadByBinary(Payload payload) {
        // Returns false, handing the payload on to parsePayload, for null, non-bytes, null or
        // empty arrays and unknown tags; true means the first byte was handled.
        if (payload == null || payload.getType() != 1) {
            EasyLog.warn(TAG, "parsePayloadByBinary is null or not bytes");
            return false;
        }
        byte[] bytes = payload.getBytes();
        if (bytes == null) {
            EasyLog.debug(TAG, "parsePayloadByBinary: bytes is null");
            return false;
        }
        if (bytes.length == 0) {
            EasyLog.debug(TAG, "parsePayloadByBinary: bytes is empty");
            return false;
        }
        // The first byte is the command tag. For a text payload it is the code of the first
        // character, for example 83 for "SinkCast…", so a text command reaches parsePayload only
        // if that byte is none of 1, 2, 3, 100, 101 or 123.
        byte mType = bytes[0];
        EasyLog.debug(TAG, "parsePayloadByBinary: mType is ", mType);
        switch (mType) {
            case 1:
                P2PManager.getInstance().setDisconnectOnCloseBtn(true);
                P2PManager.getInstance().disconnectComplete.set(false);
                break;
            case 101:
                P2PManager.getInstance().setDisconnectOnCloseBtn(false);
                P2PManager.getInstance().disconnect(2025);
                CastSource.getInstance().deInit();
                break;
            case 123:
                // Size.fromByteArray receives the whole array, tag included. The size is applied
                // and the task app started as in the text accept branch, but no module version is
                // sent.
                Size accept = Size.fromByteArray(bytes);
                DisplayInfoManager.getInstance().getDisplayInfo().setSize(accept);
                CastSource.getInstance().setSinkSize(accept);
                P2PManager.getInstance().sendSourceToSinkTaskStartApp();
                break;
            case 100:
                CastSourceReconnectHandler.getInstance().setConnected(true);
                break;
            case 2:
                // Here the build-time reply goes to the connected device's id, while the text
                // branch uses the pre-connect device and checks isOPVersion.
                P2PCmdManager.getInstance().sendRemoteDeviceBuildTime(P2PManager.getInstance().getConnectionDeviceInfo().getDeviceId());
                BluetoothBinaryEvent event = BluetoothBinaryEvent.fromByteArray(bytes);
                CastContextProvider.getInstance().setRemoteDeviceBuildTime(event.toText());
                break;
            case 3:
                BluetoothBinaryEvent castModuleVersion = BluetoothBinaryEvent.fromByteArray(bytes);
                // A failed parse is logged and leaves the stored version unchanged; the OS20
                // support state is copied either way.
                int version = 0;
                try {
                    version = Integer.parseInt(castModuleVersion.toText());
                    CastContextProvider.getInstance().setRemoteCastModuleVersion(version);
                } catch (Exception e) {
                    EasyLog.info(TAG, "Exception ", e.toString());
                }
                CastContextProvider.getInstance().setOS20FrameworkSupportState(GlobalSettings.getOS20FrameworkSupportState());
                break;
            default:
                EasyLog.info(TAG, "other binary");
                // Unknown tags return false so the bytes are tried again as text.
                return false;
        }
        return true;
    }
}
