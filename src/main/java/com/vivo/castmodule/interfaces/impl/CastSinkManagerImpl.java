/*
 * Sink-side cast manager singleton that connects the app's calls for setup, connecting,
 * disconnecting, scanning and audio switching to P2PManager, P2PCmdManager, SinkConnectController,
 * DisplayService and CastSink. init stores the context, config and SinkVivoFound that later calls
 * depend on; reconnect, getCastSettings and the timeout helpers read these fields. A connect
 * request made while P2PManager reports status 0 is stored and replayed after 3000 ms through a
 * main-looper handler; otherwise it runs at once. Connection outcomes reach the app through one
 * shared SinkConnectCallback that fans out to every registered callback. Commands from the source
 * arrive in sinkCastP2PCmdCallback, which filters by service id, tries a tagged binary format
 * first and falls back to text prefixes; both paths update mSourceCastServiceReady and the remote
 * device details in CastContextProvider.
 */
package com.vivo.castmodule.interfaces.impl;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vivo.castmodule.DimensionConfig;
import com.vivo.castmodule.common.CastCallbacks;
import com.vivo.castmodule.common.CastConfig;
import com.vivo.castmodule.common.NotificationBroadcastReceiver;
import com.vivo.castmodule.common.ReportManager;
import com.vivo.castmodule.common.eventbus.ConnectExceptEvent;
import com.vivo.castmodule.common.gson.ExtraInfo;
import com.vivo.castmodule.common.gson.ServerReadyInfo;
import com.vivo.castmodule.common.p2p.BluetoothBinaryEvent;
import com.vivo.castmodule.common.p2p.ConnectParameters;
import com.vivo.castmodule.common.p2p.DeviceConnectionInfo;
import com.vivo.castmodule.common.p2p.DeviceScanInfo;
import com.vivo.castmodule.common.p2p.P2PCmdManager;
import com.vivo.castmodule.common.p2p.P2PManager;
import com.vivo.castmodule.common.settings.CastSettings;
import com.vivo.castmodule.common.utils.CastUtils;
import com.vivo.castmodule.common.vivofound.SinkVivoFound;
import com.vivo.castmodule.interfaces.BaseCastManager;
import com.vivo.castmodule.interfaces.ICastConnectCallback;
import com.vivo.castmodule.interfaces.ICastConnectInfoCallback;
import com.vivo.castmodule.interfaces.ICastDeviceIdCallback;
import com.vivo.castmodule.interfaces.ICastManager;
import com.vivo.castmodule.interfaces.ICastP2PCmdCallback;
import com.vivo.castmodule.interfaces.ICastScanCallback;
import com.vivo.castmodule.interfaces.ICastStatusCallback;
import com.vivo.castmodule.interfaces.PreemptChannelMutexResult;
import com.vivo.castmodule.sink.DisplayService;
import com.vivo.castmodule.sink.SinkConnectController;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.castsdk.sdk.common.gson.DisplayInfo;
import com.vivo.castsdk.sdk.common.settings.CastSettingManager;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.connect.transfer.Payload;
import com.vivo.easy.logger.EasyLog;

import eventbus.EventBusHolder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import connect.ConnectManager;

import tasks.CompletableTask;
import tasks.TaskCompleteListener;

/**
 * Caster：CastSinkManager是作为被投屏设备， 提供给用户使用的接口。
 *
 */
public class CastSinkManagerImpl extends BaseCastManager implements ICastManager {
    private static final String TAG = "CastSinkManagerImpl";
    private CastConfig mConfig;
    private SinkVivoFound mSinkVivoFound;
    private Context mContext;
    private CastSettings mCastSettings;
    /**
     * Set true when a server-ready command arrives (binary tag 10 or the text prefix) and false
     * when a show-window-ready command arrives (tag 11 or its text form).
     */
    private boolean mSourceCastServiceReady;
    /**
     * Single fan-out object handed to P2PManager.selectDeviceConnect; app callbacks accumulate in
     * it through setCallback and leave only through removeConnectCallback.
     */
    private SinkConnectCallback sinkConnectCallback = new SinkConnectCallback();
    /**
     * Returned by getPermissions on SDK levels below 33.
     */
    private static final String [] permissions = {
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Returned on SDK 33 and above, so no permissions are listed there.
     */
    private static final String [] permissions_T = new String[]{};

    /**
     * True while a deferred connect is pending; connect sets it when status is 0 and the handler
     * clears it just before connecting. connectDeviceDelayed does nothing while it is false.
     */
    private static boolean isSeizeScreen = false;

    /**
     * Pending request saved by connect for the deferred path; each deferred connect overwrites
     * both fields, so only the latest request is replayed.
     */
    ConnectParameters mParameters;
    ICastConnectCallback mCastConnectCallback;

    /**
     * Message code for the deferred connect; it is the only code this handler acts on.
     */
    private static final int SEIZE_SCREEN_CAST_CONNECT = 4097;

    /**
     * Bound to the main looper, so a deferred connectDevice always runs on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SEIZE_SCREEN_CAST_CONNECT) {
                // Cleared before connecting so that later connectDeviceDelayed calls are ignored
                // until connect defers again.
                isSeizeScreen = false;
                connectDevice(mParameters, mCastConnectCallback);
            }
        }
    };

    /**
     * 提供给用外部调用的连接方法
     * @param connectParameters
     * @param connectCallback
     */
    @Override
    public void connect(ConnectParameters connectParameters, ICastConnectCallback connectCallback) {
        // The callback set by reconnect is passed along with the caller's; when the check fails
        // the request is dropped and nothing is queued.
        if (!CastUtils.checkNetwork(mContext, connectCallback, mInnerCastConnectCallback)) {
            EasyLog.m(TAG, "network exception");
            return;
        }
        int deviceConnectStatus = P2PManager.getInstance().getDeviceConnectStatus();
        // Status 0 is the state switchAudioPlayingDevice treats as casting; a new connect in that
        // state waits 3000 ms instead of running at once.
        if (deviceConnectStatus == 0) {
            mParameters = connectParameters;
            mCastConnectCallback = connectCallback;
            isSeizeScreen = true;
            connectDeviceDelayed(3000);
        } else {
            connectDevice(connectParameters, connectCallback);
        }
    }

    /**
     * Reschedules the pending connect only when a deferral is active and both pending values are
     * set. Any queued message is removed first, so only one is pending; a call with 1000 after
     * connect queued 3000 ms replaces the 3000 ms one.
     */
    public void connectDeviceDelayed(long delayMillis) {
        if (isSeizeScreen) {
            if (mParameters != null && mCastConnectCallback != null) {
                EasyLog.c(TAG, "connectDeviceDelayed delayMillis:", delayMillis);
                if (mHandler.hasMessages(SEIZE_SCREEN_CAST_CONNECT)) {
                    mHandler.removeMessages(SEIZE_SCREEN_CAST_CONNECT);
                }
                mHandler.sendEmptyMessageDelayed(SEIZE_SCREEN_CAST_CONNECT, delayMillis);
            }
        }
    }

    private void connectDevice(ConnectParameters connectParameters, ICastConnectCallback connectCallback) {
        // Adds the caller's callback to the fan-out list unless it is null or already present.
        sinkConnectCallback.setCallback(connectCallback);
        // Installed before the device is selected, so commands from the new link are parsed by
        // sinkCastP2PCmdCallback.
        setSinkCastP2PCmdCallback();
        P2PManager.getInstance().selectDeviceConnect(connectParameters, false, sinkConnectCallback);
    }

    /**
     * 获取CastSinkManagerImpl 对象
     * @return
     */
    public static CastSinkManagerImpl getInstance() {
        // The holder class is initialised on first call, and the JVM runs class initialisation
        // once, so every caller gets the same instance.
        return CastSinkManagerImplHolder.INSTANCE;
    }

    private CastSinkManagerImpl() {}

    /**
     * 是否投屏音频
     * @return true 投屏音频， false 本地手机可通话。
     */
    @Override
    public boolean switchAudioPlayingDevice() {
        // Only acts while status is 0; in any other state nothing is toggled and false is
        // returned.
        if (P2PManager.getInstance().getDeviceConnectStatus()
            != 0) {
            EasyLog.a(TAG, "Not in the cast screen.");
            return false;
        }
        // On a vivo pad the CastSink recorder is toggled; on other devices the CastSource recorder
        // is. Each branch flips between start and stop based on the current recording state.
        if (CastUtils.isVivoPad()) {
            CastSink sink = CastSink.getInstance();
            if (sink.isRecordingPlaying()) {
                sink.stopAudioRecord();
            } else {
                sink.startAudioRecord();
            }
        } else {
            CastSource source = CastSource.getInstance();
            if (source.isRecording()) {
                source.stopAudioRecord();
            } else {
                source.startAudioRecord();
            }
        }
        // Returned after either toggle, whether recording was started or stopped.
        return true;
    }

    /**
     * Does nothing in this sink implementation.
     */
    @Override
    public void taskMoveAppVirtualDisplay(int displayId, final Bundle options, String packageName) {

    }

    /**
     * Does nothing here, and the callback is never invoked.
     */
    @Override
    public void preemptChannelMutexResource(int type, PreemptChannelMutexResult callback) {

    }

    /**
     * Does nothing in this sink implementation.
     */
    @Override
    public void taskMoveAppVirtualDisplayFinish() {

    }

    /**
     * 持有CastSinkManagerImpl 单例
     */
    private static final class CastSinkManagerImplHolder {
        private static final CastSinkManagerImpl INSTANCE = new CastSinkManagerImpl();
    }

    /**
     * 存储通过init方法获取到的config数据信息
     * @return config
     */
    public CastConfig getCastConfig() {
        // Null until init passes validation, because the field is assigned only after the icon and
        // app-name checks.
        return mConfig;
    }

    /**
     * 存储通过init方法获取到的SinkVivoFound数据信息
     * @return SinkVivoFound
     */
    public SinkVivoFound getVivoFound(){
        // Null before init has finished, since init creates the instance as its last step.
        if (mSinkVivoFound != null){
            return mSinkVivoFound;
        }
        return null;
    }

    /**
     * Set only by reconnect and then passed to the network check in connect.
     */
    ICastConnectCallback mInnerCastConnectCallback;

    /** sdk 再次重连，监听自动重连的连接回调
     * 外部不需调用
     * @param parameters
     * @param castConnectCallback
     */
    @Override
    public void reconnect(ConnectParameters parameters, ICastConnectCallback castConnectCallback) {
        // Status is set to 2 before anything else, so it stays 2 even when the method returns
        // early because no callbacks are set. This reads mConfig, which init assigns; called
        // before init it throws NullPointerException.
        P2PManager.getInstance().setDeviceStatus(2);
        mInnerCastConnectCallback = castConnectCallback;
        DeviceScanInfo deviceScanInfo = new DeviceScanInfo();
        deviceScanInfo.setDeviceId(parameters.getDeviceId());
        deviceScanInfo.setServiceId(parameters.getServiceId());
        deviceScanInfo.setDeviceName(parameters.getDeviceName());
        deviceScanInfo.setSameOpenId(parameters.isSameOpenId());
        // The rebuilt scan info always carries device type 1 and copies id, service id, name and
        // same-open-id from the parameters.
        deviceScanInfo.setDeviceType(1);
        CastCallbacks castCallbacks = mConfig.getCastCallbacks();
        if(castCallbacks == null) {
            EasyLog.m(TAG, "castCallbacks is null");
            return;
        }
        castCallbacks.reconnect(deviceScanInfo);
    }

    /**
     * 初始化（sink端）
     * @param context          上下文
     * @param castConfig       外部设置的config参数
     */
    @Override
    public void init(@NonNull Context context, @NonNull CastConfig castConfig) {
        // Set before anything else, because the settings update below reads the context back from
        // CastContextProvider.
        CastContextProvider.getInstance().setContext(context);
        this.mContext = context;
        DimensionConfig.adjustForResolution(context);

        // The context is cast to Application, so passing any other Context subclass throws
        // ClassCastException.
        initViVoCastSDK((Application) context);
        CastCallbacks castCallbacks = castConfig.getCastCallbacks();

        // Resets the secure setting "vivo_cast_state" to 0 on each init.
        CastSettingManager.getInstance().updateSettingSecureInt(
            CastContextProvider.getInstance().getContext(),
            "vivo_cast_state", 0);
        // Must follow the assignment of mContext, because getCastSettings passes mContext to
        // initSharedPf.
        CastSinkManagerImpl.getInstance().getCastSettings().updateSinkAppWhiteList();
        // Checked only after the settings work above, so those side effects remain even when init
        // throws here.
        if (castCallbacks == null) {
            throw new NullPointerException("CastCallbacks is null");
        }

        // If any of the three resource ids is 0, the app is told 201 and init throws; mConfig
        // stays unassigned and P2PManager is not initialised.
        if (castConfig.getNotificationIconResId() == 0
            || castConfig.getNotificationSmallIconResId() == 0
            || castConfig.getAppNameResId() == 0) {
            String errorInfo = "missing notificationIcons or appName";
            castCallbacks.onInitResult(201, errorInfo);
            throw new IllegalArgumentException("config missing notificationIcons or appName");
        }
        castCallbacks.onInitResult(200, "init success");
        this.mConfig = castConfig;
        // Role 2 marks this config as the sink side; the config's own connect callback then joins
        // the fan-out list.
        mConfig.setCastRole(2);
        sinkConnectCallback.setCallback(mConfig.getICastConnectCallback());
        P2PManager.getInstance().init(mContext);
        mSinkVivoFound = new SinkVivoFound(mContext, castConfig);
    }

    /**
     * 停止投屏
     * sink 端取消投屏,取消与另一台设备的连接
     * @param deviceId         指定另一端设备唯一的id
     */
    @Override
    public void disconnect(String deviceId) {
        // Uses disconnect type 2032 and records disconnect reason "5" after the disconnect has
        // been started.
        disconnect(deviceId, 2032);
        ReportManager.getInstance().putScreenDisconnect("5");
    }

    public void disconnect(String deviceId, int disConnectType) {
        // Setting this flag makes SinkConnectCallback.onDisconnect take the positive-disconnect
        // branch.
        P2PManager.getInstance().setDisconnectOnCloseBtn(true);
        P2PCmdManager.getInstance().sendSourceServerClose();
        // Business info is reported only when the connect status is 2.
        if(P2PManager.getInstance().getDeviceConnectStatus() == 2){
            IObdeToServiceImpl.getInstance().reportBusinessInfo(
                2,deviceId);
        }
        EasyLog.h(TAG, "disconnect");
        // When a DisplayService exists it receives message 109 and disConnectType is not passed
        // on; only without one does P2PManager disconnect directly with that type.
        if(DisplayService.getInstance() != null){
            DisplayService.getInstance().getHandler().sendEmptyMessage(109);
        } else {
            P2PManager.getInstance().disconnect(disConnectType);
        }
    }

    @Override
    public void deInit() {
        // Uses the id of the current connection and the default type 2032 through
        // disconnect(String).
        disconnect(P2PManager.getInstance().getConnectionDeviceInfo().getDeviceId());
    }

    public void deInit(int errorCode) {
        // Same as deInit() but passes errorCode as the disconnect type, and records no disconnect
        // reason.
        disconnect(P2PManager.getInstance().getConnectionDeviceInfo().getDeviceId(), errorCode);
    }

    /**
     * 发起扫描
     * @param callback
     */
    @Override
    public void scan(ICastScanCallback callback) {
        checkAuthorization();
        // Authorization is checked first, then a scan of type 0 is started with the caller's
        // callback.
        P2PManager.getInstance().startScan(0, callback);
    }

    /**
     * 停止扫描
     */
    @Override
    public void stopScan() {
        P2PManager.getInstance().stopScan();
    }

    @Override
    public void getConnectInfo(ICastConnectInfoCallback castConnectInfoCallback) {
        if(castConnectInfoCallback == null) {
            EasyLog.h(TAG, "getConnectInfo: castConnectInfoCallback is null");
            return;
        }
        // Without an NFC connection both values stay empty strings. With NFC, an app screen gives
        // type "2" and the virtual display's app name; otherwise type "1" and the display's app
        // name.
        boolean isNfc = P2PManager.getInstance().isNFCConnectType();
        String connectType = "";
        String appName = "";
        if(isNfc) {
            DisplayInfo displayInfo = DisplayInfoManager.getInstance().getDisplayInfo();
            if(displayInfo.isAppScreen()) {
                connectType = "2";
                appName = displayInfo.getVirtualDisplayAppName();
            } else {
                connectType = "1";
                appName = displayInfo.getAppName();
            }
        }
        EasyLog.j(TAG, "getConnectType : ", connectType, "   isNfc : ",
            isNfc,"  appName : ", appName);
        castConnectInfoCallback.connectInfo(connectType,appName);

    }

    @Override
    public boolean isAppScreen() {
        // Reads the current state from DisplayInfoManager on each call.
        DisplayInfo displayInfo = DisplayInfoManager.getInstance().getDisplayInfo();
        return displayInfo.isAppScreen();
    }

    public boolean isDisplayAttachedToWindow() {
        // False when no DisplayService instance exists.
        if(DisplayService.getInstance() == null) {
            return false;
        } else {
            return DisplayService.getInstance().isAttachedToWindow();
        }
    }

    /**
     * 获取连接的的状态
     * @param deviceId
     * @param castStatusCallback
     */
    @Override
    public void getDeviceConnectStatus(String deviceId,String buildTime, @NonNull ICastStatusCallback castStatusCallback) {
        P2PManager.getInstance().getDeviceConnectStatus(deviceId,buildTime,castStatusCallback);
    }

    /**
     * 发送连接异常事件
     */
    public void eventBusPostConnectExceptEvent(ConnectExceptEvent connectExceptEvent) {
        // The holder is registered on every call, right before the event is posted.
        EventBusHolder.getInstance().register();
        EventBusHolder.getInstance().post(connectExceptEvent);
    }

    /**
     * 获取投屏设置
     * @return CastSettings
     */
    public CastSettings getCastSettings() {
        // The instance is created lazily, but initSharedPf runs on every access with the current
        // mContext, which is null before init.
        if (mCastSettings == null) {
            mCastSettings = new CastSettings();
        }
        mCastSettings.initSharedPf(mContext);
        return mCastSettings;
    }

    /**
     * 获取sourceCastService的连接状态
     * @return true  sourceCastService 启动了
     */
    public boolean getSourceCastServiceReady() {
        return mSourceCastServiceReady;
    }

    public String[] getPermissions() {
        // SDK level 33 is the cut-off between the two permission arrays.
        return Build.VERSION.SDK_INT >= 33 ? permissions_T : permissions;
    }

    public void setSinkCastP2PCmdCallback() {
        P2PManager.getInstance().setCastP2PCmdCallback(sinkCastP2PCmdCallback);
    }

    private ICastP2PCmdCallback sinkCastP2PCmdCallback = new ICastP2PCmdCallback() {
        /*蓝牙接收源端指令*/
        @Override
        public void onPayloadReceived(String endpointId, Payload payload) {
            // The service-id check runs only when extra info is present; payloads without it go
            // straight to parsing. Any exception while parsing or reading the JSON drops the
            // payload.
            if (payload != null && !TextUtils.isEmpty(payload.getExtraInfo())) {
                try {
                    EasyLog.c(TAG, "onPayloadReceived getExtraInfo:", payload.getExtraInfo());
                    Gson gson = new Gson();
                    ExtraInfo extraInfo = gson.fromJson(payload.getExtraInfo(), ExtraInfo.class);
                    if (!P2PManager.SERVICE_ID.equals(extraInfo.getServiceId())) {
                        EasyLog.a(TAG, "onPayloadReceived getExtraInfo payload is not cast screen message.");
                        return;
                    }
                } catch (Exception e) {
                    EasyLog.a(TAG, "onPayloadReceived payload is fromJson exceptions.");
                    return;
                }
            }
            // The text parser runs only when the binary parser declines: null payload, type other
            // than 1, null bytes or an unknown tag.
            if (!parsePayloadByBinary(payload)) {
                parsePayload(payload);
            }
        }
    };

    private boolean parsePayloadByBinary(Payload payload) {

        // Type 1 is the bytes payload type that both parsers accept.
        if (payload == null || payload.getType() != 1) {
            EasyLog.m(TAG, "parsePayloadByBinary is null or not bytes");
            return false;
        }

        byte[] bytes = payload.getBytes();
        if (bytes == null) {
            EasyLog.a(TAG, "parsePayloadByBinary: bytes is null");
            return false;
        }

        BluetoothBinaryEvent bluetoothBinaryEvent;
        // The first byte is the command tag. An empty array fails at bytes[0] with
        // ArrayIndexOutOfBoundsException, which nothing here catches.
        EasyLog.c(TAG, "parsePayloadByBinary: mType is ", bytes[0]);
        switch (bytes[0]) {
            case 1:  // source CastService close
                P2PManager.getInstance().setDisconnectOnCloseBtn(true);
                break;
            case 2:  // device build time
                bluetoothBinaryEvent = BluetoothBinaryEvent.fromByteArray(bytes);
                CastContextProvider.getInstance().setRemoteDeviceBuildTime(bluetoothBinaryEvent.toText());
                break;
            case 3: // cast module version
                // After the version is parsed, the local build time is sent to the pre-connect
                // device even if parsing failed and the stored version was left unchanged.
                bluetoothBinaryEvent = BluetoothBinaryEvent.fromByteArray(bytes);
                int version = 0;
                try {
                    version = Integer.parseInt(bluetoothBinaryEvent.toText());
                    CastContextProvider.getInstance().setRemoteCastModuleVersion(version);
                } catch (Exception e) {
                    EasyLog.j(TAG, "Exception ", e.toString());
                }
                P2PCmdManager.getInstance().sendRemoteDeviceBuildTime(P2PManager.getInstance().getPreConnectDevice());
                break;
            case 10: // server ready
                // Unlike the text path, this path does not send the build time on server ready;
                // that is sent in response to tag 3.
                mSourceCastServiceReady = true;
                ServerReadyInfo serverReadyInfo = ServerReadyInfo.fromByteArray(bytes);
                CastContextProvider.getInstance().setOS20FrameworkSupportState(serverReadyInfo.isOS20FrameworkSupportState());
                // The stored source info is read before SinkConnectController is notified and is
                // passed with the new info to DisplayService, if one exists.
                ServerReadyInfo sourceDeviceInfo = CastSinkManagerImpl.getInstance().getCastSettings().getSourceDeviceInfo();

                SinkConnectController.getInstance().onServerReadyInfo(serverReadyInfo);

                if (DisplayService.getInstance() != null) {
                    DisplayService.getInstance().onSourceDeviceInfo(sourceDeviceInfo, serverReadyInfo);
                }
                CastSink.getInstance().updateSourceDeviceInfo(serverReadyInfo.getSourceSize().getWidth(),
                    serverReadyInfo.getSourceSize().getHeight(), serverReadyInfo.getMimeTypeVideo());

                // Runs after CastSink has the source width, height and video mime type, so the
                // connection proceeds with the new source size in place.
                P2PManager.getInstance().handleConnectSource();
                break;
            case 11: // sink show window ready
                mSourceCastServiceReady = false;
                // The first runnable is empty; the second disconnects with type 2024. Unlike the
                // text form, this path does not send the module version.
                startDisplayServiceInitWindow(
                    ()->{
                    },() -> {
                        P2PManager.getInstance().disconnect(2024);
                    });
                break;
            case 12: // source task start app
                // The id defaults to 1 and is replaced only by a parsable number: text "3" gives
                // 3, while "" or "x" keeps 1.
                int state_task_id = 1;//缺省1
                String str = BluetoothBinaryEvent.fromByteArray(bytes).toText();
                if (!TextUtils.isEmpty(str)){
                    try {
                        state_task_id=Integer.parseInt(str);
                    } catch (Exception e) {
                        EasyLog.j(TAG, "Exception ",e.toString());
                    }
                }
                SinkConnectController.getInstance().setInitWindowStatus(state_task_id);
                break;
            default:
                EasyLog.h(TAG, "other binary");
                // Returning false hands the payload to parsePayload, which decodes the same bytes
                // as UTF-8 text.
                return false;
        }
        return true;
    }


    /**
     * 解析被投屏设备发送的信息
     * 获取到了源端是否被关闭，屏幕分辨率等
     * @param payload
     */
    private void parsePayload(Payload payload) {
        if (payload != null && payload.getType() == 1) {
            String text = new String(payload.getBytes(), StandardCharsets.UTF_8);
            EasyLog.a(TAG, "parsePayload text = " + text);
            // The JSON follows the prefix directly. The build time is sent and the ready flag is
            // set before parsing, so both happen even when the JSON is malformed.
            if (text.startsWith(P2PCmdManager.P2P_CMD_SOURCE_SERVER_READY)) {
                P2PCmdManager.getInstance().sendRemoteDeviceBuildTime(P2PManager.getInstance().getPreConnectDevice());
                mSourceCastServiceReady = true;
                String extraInfo = text.substring(P2PCmdManager.P2P_CMD_SOURCE_SERVER_READY.length());
                try {
                    ServerReadyInfo serverReadyInfo = new Gson().fromJson(extraInfo, ServerReadyInfo.class);
                    CastContextProvider.getInstance().setOS20FrameworkSupportState(serverReadyInfo.isOS20FrameworkSupportState());
                    ServerReadyInfo sourceDeviceInfo =
                        CastSinkManagerImpl.getInstance().getCastSettings().getSourceDeviceInfo();
                    SinkConnectController.getInstance().onServerReadyInfo(serverReadyInfo);
                    if (DisplayService.getInstance() != null) {
                        DisplayService.getInstance().onSourceDeviceInfo(sourceDeviceInfo, serverReadyInfo);
                    }
                    CastSink.getInstance().updateSourceDeviceInfo(serverReadyInfo.getSourceSize().getWidth(),
                        serverReadyInfo.getSourceSize().getHeight(), serverReadyInfo.getMimeTypeVideo());
                }catch (JsonSyntaxException e){
                    // On malformed JSON the device-info updates are skipped, but
                    // handleConnectSource below still runs.
                    EasyLog.a(TAG, "JsonSyntaxException");
                }
                P2PManager.getInstance().handleConnectSource();
            } else if (TextUtils.equals("SourceCastServiceClose:", text)) {
                P2PManager.getInstance().setDisconnectOnCloseBtn(true);
            } else if(TextUtils.equals(P2PCmdManager.P2P_CMD_SINK_SHOW_WINDOW_READY, text)) {
                mSourceCastServiceReady = false;
                // The module version is sent before the permission request starts; a denial leads
                // to a disconnect with type 2024.
                P2PCmdManager.getInstance()
                    .sendRemoteCastModuleVersion(P2PManager.getInstance().getPreConnectDevice());
                startDisplayServiceInitWindow(
                    ()->{
                    },() -> {
                        P2PManager.getInstance().disconnect(2024);
                    });
            } else if(text.startsWith("RemoteDeviceBuildTime = ")) {
                // replace removes every occurrence of the prefix, so "RemoteDeviceBuildTime = abc"
                // stores "abc".
                CastContextProvider.getInstance().setRemoteDeviceBuildTime(text.replace("RemoteDeviceBuildTime = ",""));
            } else if(text.startsWith("RemoteCastModuleVersion = ")) {
                try {
                    // "RemoteCastModuleVersion = 5" stores 5; a non-numeric value is logged and
                    // the stored version stays unchanged.
                    CastContextProvider.getInstance().setRemoteCastModuleVersion(Integer.parseInt(text.replace("RemoteCastModuleVersion = ","")));
                } catch (NumberFormatException e) {
                    EasyLog.h(TAG, "RemoteCastModuleVersion : " + e);
                }
            } else if (text.startsWith("sourceTaskStartApp:")){
                // Same rule as binary tag 12: "sourceTaskStartApp:2" gives 2, while an empty or
                // non-numeric remainder keeps the default 1.
                int state_task_id = 1;//缺省1
                String str = text.replace("sourceTaskStartApp:", "");
                if (!TextUtils.isEmpty(str)){
                    try {
                        state_task_id=Integer.parseInt(str);
                    } catch (NumberFormatException e) {
                        EasyLog.h(TAG, "str is Empty : " + e);
                    }
                }
                SinkConnectController.getInstance().setInitWindowStatus(state_task_id);
            }
            else {
                EasyLog.h(TAG, "other text");
            }
        } else {
            EasyLog.m(TAG, "payload is null or not bytes");
        }
    }

    /**
     * Fans one connection result out to every app callback in registration order. The list starts
     * with capacity 2 and rejects nulls and duplicates through setCallback.
     */
    private class SinkConnectCallback implements ICastConnectCallback {
        private List<ICastConnectCallback> callbackList;

        SinkConnectCallback() {
            callbackList = new ArrayList<>(2);
        }

        @Override
        public void onConnectSuccess(DeviceConnectionInfo deviceConnectionInfo) {
            for (ICastConnectCallback c : callbackList) {
                if (c == null) {
                    continue;
                }
                c.onConnectSuccess(deviceConnectionInfo);
            }
            // The default name is set only after the callbacks have run, so they see the empty
            // name; only later readers of the same object see the default.
            if (TextUtils.isEmpty(deviceConnectionInfo.getDeviceName())) {
                deviceConnectionInfo.setDeviceName("vivo Phone");
            }
        }

        @Override
        public void onConnectFail(int errorCode, String errorMessage) {
            for (ICastConnectCallback c : callbackList) {
                if (c == null) {
                    continue;
                }
                // Reporting and event posting happen once per non-null callback, so with two
                // callbacks registered one failure is reported twice and posts two
                // ConnectExceptEvents.
                ReportManager.getInstance().putConnectDeviceFail(errorCode);
                ReportManager.getInstance().getReportKeyNodeLog().saveCommonKeyNodeLog(
                    "CastSinkManagerImpl_error", errorMessage);
                c.onConnectFail(errorCode, errorMessage);
                CastSinkManagerImpl.this.eventBusPostConnectExceptEvent(new ConnectExceptEvent(errorCode, errorMessage));
            }
        }

        @Override
        public void onDisconnect(String msg) {
            for (ICastConnectCallback c : callbackList) {
                if (c == null) {
                    continue;
                }
                c.onDisconnect(msg);
            }
            // Notifications are torn down after the app callbacks run, in both branches.
            NotificationBroadcastReceiver.deInitNotificationManager(mContext);
            // If disconnect did not set the close-button flag, the drop is passive: CastSink is
            // de-initialised and DisplayService gets message 104 with arg1 2018. Otherwise it gets
            // message 109, the same one disconnect sends. Either branch does nothing more when no
            // DisplayService exists.
            if(!P2PManager.getInstance().isDisconnectOnCloseBtn()) {
                EasyLog.h(TAG, "Passive disconnect");
                if (DisplayService.getInstance() != null) {
                    CastSink.getInstance().deInit();
                    Message msg1 = Message.obtain();
                    msg1.what = 104;
                    msg1.arg1 = 2018;
                    DisplayService.getInstance().getHandler().sendMessage(msg1);
                }
            } else {
                EasyLog.h(TAG, "Positive disconnect");
                if (DisplayService.getInstance() != null) {
                    DisplayService.getInstance().getHandler()
                        .sendEmptyMessage(109);
                }
            }
        }

        public void setCallback(ICastConnectCallback appConnectCallback) {
            // Duplicates are detected with equals through List.contains, so registering the same
            // callback twice keeps one entry.
            if (appConnectCallback != null && !callbackList.contains(appConnectCallback)) {
                callbackList.add(appConnectCallback);
            }
        }
    }

    private void startDisplayServiceInitWindow(Runnable runnableA, Runnable runnableB) {
        // Both runnables are forwarded unchanged; the callers in this class pass an empty first
        // runnable and a second that disconnects with type 2024.
        SinkConnectController.getInstance().requestPermissions(mContext, runnableA, runnableB);
    }

    /**
     * 移除连接回调函数
     * @param appConnectCallback
     */
    public void removeConnectCallback(ICastConnectCallback appConnectCallback) {
        // Removing a callback that was never registered leaves the list unchanged.
        sinkConnectCallback.callbackList.remove(appConnectCallback);
    }

    /**
     * 移除连接等待超时消息
     */
    public void removeConnectTimedOutMsg(){
        // Before init there is no SinkVivoFound, so the call is only logged.
        if(mSinkVivoFound == null){
            EasyLog.a(TAG, "run removeConnectTimedOutMsg mSinkVivoFound is null.");
            return;
        }
        mSinkVivoFound.removeConnectTimedOutMsg();
    }

    /**
     * 发送连接等待超时消息
     */
    public void sendConnectTimedOutMsg(){
        // Before init there is no SinkVivoFound, so the call is only logged.
        if(mSinkVivoFound == null){
            EasyLog.a(TAG, "run sendConnectTimedOutMsg mSinkVivoFound is null.");
            return;
        }
        mSinkVivoFound.sendConnectTimedOutMsg();
    }

    @Override
    public void cancelConnect(String deviceId) {
        int deviceStatus = P2PManager.getInstance().getDeviceConnectStatus();
        // Rejection with code 2015 happens only in status 1 or 0; any other status is just logged.
        if (deviceStatus == 1
            || deviceStatus == 0) {
            P2PManager.getInstance().rejectConnect(deviceId, 2015);
        } else {
            EasyLog.c(TAG, "cancelConnect getDeviceConnectStatus:", deviceStatus);
        }
    }
    public void padWindowCancelConnect(String deviceId) {
        int deviceStatus = P2PManager.getInstance().getDeviceConnectStatus();
        // Same status rule as cancelConnect, but rejects with code 205.
        if (deviceStatus == 1
            || deviceStatus == 0) {
            P2PManager.getInstance().rejectConnect(deviceId, 205);
        } else {
            EasyLog.c(TAG, "cancelConnect getDeviceConnectStatus:", deviceStatus);
        }
    }

    /**
     * 获取本地id
     * @param castDeviceIdCallback
     */
    @Override
    public void getLocalDeviceId(final ICastDeviceIdCallback castDeviceIdCallback) {
        if(castDeviceIdCallback == null) {
            EasyLog.h(TAG, "getLocalDeviceId: castDeviceIdCallback is null");
            return;
        }
        // The id arrives asynchronously; a failed task reports an empty string, so callers cannot
        // tell a failure from an empty id.
        ConnectManager.getConnectionClient(mContext).getDeviceId()
            .addOnCompleteListener(new TaskCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull CompletableTask<String> mTask) {
                    if (mTask.isSuccessful()) {
                        String localDeviceId = mTask.getResult();
                        castDeviceIdCallback.onDeviceId(localDeviceId);
                        EasyLog.h(TAG, "getLocalDeviceId: is Successful");
                    } else {
                        castDeviceIdCallback.onDeviceId("");
                        EasyLog.h(TAG, "getLocalDeviceId: is Error");
                    }
                }
            });

    }

    @Override
    public void startRecentAppToVirtualDisplay(String packageName) {

    }

    @Override
    public int checkConnectionMutex(){
        // Always returns 0 on the sink side.
        return 0;
    }

    @Override
    public boolean isRemoteRecordingPlaying(){
        boolean isRecordingPlaying = false;
        // Reads the same recorder that switchAudioPlayingDevice toggles: CastSink on a vivo pad,
        // CastSource elsewhere.
        if(CastUtils.isVivoPad()){
            isRecordingPlaying = CastSink.getInstance().isRecordingPlaying();
        } else {
            isRecordingPlaying = CastSource.getInstance().isRecording();
        }
        return isRecordingPlaying;
    }
}
