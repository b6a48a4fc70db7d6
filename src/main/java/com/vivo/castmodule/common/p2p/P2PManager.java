/*
 * Drives one peer-to-peer cast session through the connection client: it scans for peers
 * advertising SERVICE_ID, starts or accepts a connection, tracks the session state and sends
 * payloads to the connected peer. A single shared instance holds three pieces of state:
 * mDeviceStatus (0 connected, 1 connecting, 2 free), mRemoteConnectionInfo describing the peer,
 * and the scan list mDeviceScanInfos. Connection-client callbacks, the main-thread mHandler and
 * public callers all read and change that state. An outgoing connect runs selectDeviceConnect,
 * then connect, then mConnectionCallback.onConnectionInitiated (which accepts the link and routes
 * incoming payloads to mCastP2PCmdCallback), then onConnectionResult, while delayed handler
 * messages time out attempts that stall. init supplies the Context passed to every
 * getConnectionClient call here, and on pads the success path also counts down a readiness counter
 * until HANDLE_READY starts the sink.
 */
package com.vivo.castmodule.common.p2p;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.vivo.castmodule.SerializableMessage;
import com.vivo.castmodule.common.DropDialogManager;
import com.vivo.castmodule.common.NotificationBroadcastReceiver;
import com.vivo.castmodule.common.ReportManager;
import com.vivo.castmodule.common.gson.ConnectExtra;
import com.vivo.castmodule.common.ping.PingManager;
import com.vivo.castmodule.VivoCommonApiUtil;
import com.vivo.castmodule.interfaces.ICastAuthorizationCallback;
import com.vivo.castmodule.interfaces.ICastConnectCallback;
import com.vivo.castmodule.interfaces.ICastP2PCmdCallback;
import com.vivo.castmodule.interfaces.ICastScanCallback;
import com.vivo.castmodule.interfaces.ICastStatusCallback;
import com.vivo.castmodule.interfaces.impl.CastSinkManagerImpl;
import com.vivo.castmodule.interfaces.impl.CastSourceManagerImpl;
import com.vivo.castmodule.interfaces.impl.IObdeToServiceImpl;
import com.vivo.castmodule.CastNetworkManager;
import com.vivo.castmodule.NetworkMonitor2;
import com.vivo.castmodule.sink.DisplayService;
import com.vivo.castmodule.sink.SinkConnectController;
import com.vivo.castmodule.CastSourceUtils;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.castsdk.sdk.common.SystemConfigAppWhiteManage;
import com.vivo.castsdk.sdk.common.SystemProperties;
import com.vivo.castsdk.sdk.common.gson.TaskMoveAppInfo;
import com.vivo.castsdk.sdk.common.settings.CastSettingManager;
import com.vivo.castsdk.sdk.common.utils.FtDeviceInfo;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.castsdk.sdk.sink.CastSinkConfig;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.connect.discovery.DeviceType;
import com.vivo.connect.transfer.DataAmount;
import com.vivo.connect.transfer.Payload;
import com.vivo.easy.logger.EasyLog;

import eventbus.EventBusHolder;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.util.ReferenceCountUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import connect.ObdeToContract;
import connect.ConnectManager;
import connect.ConnectOptions;
import connect.ConnectionInfo2;
import connect.ConnectionListener;
import connect.ConnectionResult;
import connect.ResultCallback;
import scan.ScanCallback;
import scan.ScanOptions;
import discovery.ScanInfo;
import app.model.CommonOptions;
import tasks.CompletableTask;
import tasks.TaskCompleteListener;
import tasks.TaskFailureListener;
import tasks.TaskSuccessListener;
import transfer.PayloadCallback;
import transfer.PayloadTransferUpdate;

public class P2PManager {
    /**
     * Message codes handled by mHandler. ABNORMAL_CONNECTION_STATUS, CONNECT_NO_RESPONSE and
     * COUNTDOWN_TIMEOUT are posted with the NO_RESPONSE_TIMEOUT delay, so that a state left
     * hanging is recovered later.
     */
    public static final int ABNORMAL_CONNECTION_STATUS = 23;
    public static final int CANCEL_NOTIFICATION = 21;
    /**
     * When a message with this code carries an ICastStatusCallback in obj, the handler answers
     * that callback with 3.
     */
    private static final int CHECK_CONNECT_STATUS_NO_RESPONSE = 18;
    private static final long CHECK_CONNECT_STATUS_NO_RESPONSE_TIMEOUT = 3000;
    /**
     * reportBusinessInfoShowWindow reports only when the session's connectFrom equals this value.
     */
    public static final String CONNECT_CENTER_CONNECT_FROM = "14";
    private static final int CONNECT_NO_RESPONSE = 17;
    private static final int CONNECT_NO_SAME_ACCOUNT = 20;
    public static final int COUNTDOWN_TIMEOUT = 22;
    public static final int COUNTDOWN_TIMEOUT_DELAY = 3 * 1000;
    public static final int HANDLE_READY = 19;
    /**
     * This is 32 s, which is 2 s longer than the 30 s accept timeout set in connect, so the
     * no-response watchdog fires only after the peer's accept window has closed.
     */
    private static final long NO_RESPONSE_TIMEOUT = 32 * 1000;
    /**
     * This id is public and not final. selectDeviceConnect refuses parameters whose service id
     * differs from it, and scanning, accepting, disconnecting and sending all use it.
     */
    public static String SERVICE_ID = "com.vivo.cast.SERVICE";
    private static final String TAG = "P2PManager";
    private boolean isDisconnectOnCloseBtn;
    private ICastConnectCallback mCastConnectCallback;
    private ICastP2PCmdCallback mCastP2PCmdCallback;
    private ICastScanCallback mCastScanCallback;
    private Context mContext;
    /**
     * A single mutable object reused for every session. connect, acceptConnect and
     * setRemoteConnectionInfo overwrite its fields, and getConnectionDeviceInfo hands out this
     * same reference.
     */
    private DeviceConnectionInfo mRemoteConnectionInfo = new DeviceConnectionInfo();

    // 0: connected, 1: connecting, 2: free
    private volatile int mDeviceStatus = 2;
    /**
     * Holds the last status from onConnectionResult or from disconnect(int). selectDeviceConnect
     * resets it to 3, and onDisconnected reads it to choose the failure code it reports.
     */
    private volatile int mConnectionResultStatus = 3;
    /**
     * Id of the device now being connected. It keeps that device's entry in the scan list through
     * onDeviceLost and clearListExclude, and it is cleared when a result arrives or a watchdog
     * fails the attempt.
     */
    private String mConnectingDd = null;
    /**
     * Starts with capacity 2 and is changed inside synchronized methods. The same list reference
     * is passed to every onDevicesRefresh call.
     */
    private List<DeviceScanInfo> mDeviceScanInfos = new ArrayList<>(2);

    /**
     * Set from selectDeviceConnect's isSourceToSink. Here it only chooses which fixed local device
     * name to use when no Bluetooth name or market name exists.
     */
    private boolean mIsSourceLinkSink = true;
    /**
     * Starts true and is set true again by onConnectionInitiated. If a successful result arrives
     * while it is false, onConnectionResult drops the new link instead of keeping it.
     */
    public AtomicBoolean disconnectComplete = new AtomicBoolean(true);

    /**
     * The JVM initializes this holder on the first getInstance call, so the single instance is
     * created lazily and only once.
     */
    private static class P2PManagerHolder {
        private static final P2PManager sP2PManager = new P2PManager();
    }

    /**
     * Besides keeping the context, reports the current status to the business service; on a fresh
     * instance that status is 2.
     */
    public void init(@NonNull Context cx) {
        mContext = cx;
        reportBusinessInfo(mDeviceStatus);
    }

    /**
     * Set true when this side ends the session or a connect fails. disconnected() uses it to
     * handle a disconnect even when the status is already free.
     */
    private volatile boolean mActivelyDisconnect = false;
    /**
     * Last device id that started a connection with us. On pads, onConnectionResult sends the
     * module version to this id.
     */
    private volatile String preConnectDevice = "";

    /**
     * Defaults to 1. Only for a scan-type ("1") connection on a device that supports a
     * background-screen phone, and only when task-move info exists, does the app whitelist lookup
     * for that package replace the value. The result is sent to the current peer.
     */
    public void sendSourceToSinkTaskStartApp() {
        int canMoveAppToTaskFront = 1;
        if (isScanConnectType() && GlobalSettings.isSupportBackgroundScreenPhone()) {
            TaskMoveAppInfo taskMoveAppInfo = CastSource.getInstance().getTaskMoveAppInfo();
            if (taskMoveAppInfo != null) {
                canMoveAppToTaskFront =
                        SystemConfigAppWhiteManage.getInstance().getSupportAppScreen(taskMoveAppInfo.getTaskPackageName());
            }
        }
        P2PCmdManager.getInstance().sendSourceToSinkTaskStartApp(mRemoteConnectionInfo.getDeviceId(), canMoveAppToTaskFront);
    }

    public boolean isActivelyDisconnect() {
        return mActivelyDisconnect;
    }

    public void setActivelyDisconnect(boolean activelyDisconnect) {
        mActivelyDisconnect = activelyDisconnect;
    }

    public String getPreConnectDevice() {
        EasyLog.debug(TAG, "getPreConnectDevice: ", preConnectDevice);
        return preConnectDevice;
    }

    public void setPreConnectDevice(String preConnectDevice) {
        EasyLog.debug(TAG, "setPreConnectDevice: ", preConnectDevice);
        this.preConnectDevice = preConnectDevice;
    }

    private P2PManager() {
        EasyLog.info(TAG, "P2PManager init");
    }

    public static P2PManager getInstance() {
        return P2PManagerHolder.sP2PManager;
    }

    /**
     * Runs on the main looper, so every timeout and the HANDLE_READY sink start run on the main
     * thread. Each branch returns except CANCEL_NOTIFICATION, which falls through to the
     * COUNTDOWN_TIMEOUT check below; that check does nothing for it.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Armed by a repeated connect call. If the status is still connecting when it fires,
            // the attempt is forced back to free so a new connect can proceed.
            if (msg.what == ABNORMAL_CONNECTION_STATUS) {
                if (mDeviceStatus == 1) {
                    setDeviceStatus(2);
                }
                return;
            } else if (msg.what == CONNECT_NO_RESPONSE) {
                connectNoResponse();
                return;
            } else if (msg.what == CONNECT_NO_SAME_ACCOUNT) {
                connectNoSameAccount();
                return;
            } else if ((msg.what == CHECK_CONNECT_STATUS_NO_RESPONSE) && (msg.obj instanceof ICastStatusCallback)) {
                EasyLog.info(TAG, "CHECK_CONNECT_STATUS_NO_RESPONSE");
                ((ICastStatusCallback) msg.obj).onResult(3);
                return;
            } else if (msg.what == HANDLE_READY) {
                EasyLog.info(TAG, "HANDLE_READY");
                mHandler.removeMessages(COUNTDOWN_TIMEOUT);
                if (CastContextProvider.getInstance().isOPVersion()) {
                    DisplayService s = DisplayService.getInstance();
                    if (s != null) {
                        s.setWaiting(false);
                    }
                    CastSink.getInstance().start();
                    CastSink.getInstance().startDecoder();
                    DropDialogManager.getInstance().initFileTransitInfo();
                    EasyLog.info(TAG, "HANDLE_READY is OPVersion");
                } else {
                    EasyLog.info(TAG, "HANDLE_READY is`nt OPVersion");
                }
                SinkConnectController.getInstance().startWithOverlayCheck(mContext, mRemoteConnectionInfo.getRemoteIpAddress());
                return;
            } else if (msg.what == CANCEL_NOTIFICATION) {
                Context ctx = CastContextProvider.getInstance().getContext();
                if (ctx != null) {
                    CastSourceUtils.cancelNotification(ctx, 333);
                }
            }
            // The countdown armed in onConnectionResult gives the readiness counter one more
            // decrement of its own. For example, if the counter starts at 2, the decrement on
            // success leaves 1, and this call then reads 1 and sends HANDLE_READY.
            if (msg.what == COUNTDOWN_TIMEOUT) {
                EasyLog.info(TAG, "COUNTDOWN_TIMEOUT");
                handleConnectSource();
            }
        }
    };

    /**
     * One listener shared by every connect call; it receives the events of each link, whether this
     * side started it or not.
     */
    private ConnectionListener mConnectionCallback = new ConnectionListener() {
        @Override
        public void onConnectionInitiated(final String dd, ConnectionInfo2 info) {
            EasyLog.info(TAG, "onConnectionInitiated:dd = ", dd);
            setActivelyDisconnect(false);
            ReportManager.getInstance().getReportConnectTimeStatistics().stopConnectTime();
            acceptConnect(dd);

            setDeviceStatus(1);
            mConnectingDd = dd;
            mRemoteConnectionInfo.setConnectedFromOther(false);

            P2PManager.getInstance().disconnectComplete.set(true);

            preConnectDevice = dd;
            if (FtDeviceInfo.isPad()) {
                CastContextProvider.getInstance().initConnectSourceLatch();
            }
        }

        @Override
        public void onConnectionResult(@NonNull String dd, ConnectionResult connectionResult) {
            setActivelyDisconnect(false);
            String errorTag = "connectionResult is null";

            if (connectionResult != null) {

                EasyLog.info(TAG, "onConnectionResult dd:", dd, ", status:" + connectionResult.getStatus());
                ReportManager.getInstance().getReportConnectTimeStatistics().stopAcceptConnectionTime();
                mConnectingDd = null;
                mRemoteConnectionInfo.setConnectedFromOther(false);
                // The status is stored so that a later onDisconnected can report it as the failure
                // code.
                P2PManager.getInstance().setConnectionResultStatus(connectionResult.getStatus());

                if (connectionResult.getStatus() != 0) {
                    // 201: already connected by the remote side
                    if (connectionResult.getStatus() == 201) {
                        if (FtDeviceInfo.isPad()) {
                            P2PCmdManager.getInstance().sendSinkToSourceConnectAccept(dd);
                        }
                        mHandler.removeMessages(CONNECT_NO_RESPONSE);
                        setRemoteConnectionInfo(connectionResult);
                        setDeviceStatus(0);
                    } else {
                        setDeviceStatus(2);
                        // Marking the disconnect as active lets a following onDisconnected get
                        // past the guard in disconnected() even though the status is already free.
                        setActivelyDisconnect(true);

                        CastContextProvider.getInstance().release();
                        if (mCastConnectCallback != null) {
                            mCastConnectCallback.onConnectFail(connectionResult.getStatus(), "connectFail");
                        }
                        EasyLog.info(TAG, "连接失败！");
                    }
                    return;
                }

                // Must run before setRemoteConnectionInfo below, because it adds the peer to the
                // scan list when missing, and setRemoteConnectionInfo takes the service id and
                // device type from that list.
                updateDeviceName(dd, connectionResult);
                if (FtDeviceInfo.isPad()) {
                    //Source --> Sink
                    P2PCmdManager.getInstance().sendRemoteCastModuleVersion(getPreConnectDevice());
                    P2PCmdManager.getInstance().sendSinkToSourceConnectAccept(dd);
                }

                String extraInfo = connectionResult.getExtraInfo();
                EasyLog.info(TAG, "extraInfo : " + extraInfo);
                // An empty extra keeps the monitor interval already set. Otherwise the JSON is
                // parsed with Gson, and malformed JSON makes Gson throw here.
                if (!TextUtils.isEmpty(extraInfo)) {
                    ConnectExtraInfo extra = new Gson().fromJson(extraInfo, ConnectExtraInfo.class);
                    CastNetworkManager.getInstance().setMonitorInterval(extra.getFrequency());
                }

                CastNetworkManager.getInstance().startMonitor((NetworkMonitor2.NetworkListener) null);
                ReportManager.getInstance().setBaseConnState(true);
                mHandler.removeMessages(CONNECT_NO_RESPONSE);

                // The sink config gets the source IP and the fixed port 11180. SDK init is posted
                // to a background thread, so this callback does not wait for it to finish.
                if (FtDeviceInfo.isPad()) {
                    CastSinkConfig csc = CastSink.getInstance().getCastSinkConfig();
                    csc.setSourceIp(connectionResult.getRemoteIp());
                    csc.setSourcePort(11180);
                    //初始化sdk
                    ThreadPoolUtils.postOnBackgroundThread(() -> {
                        CastSink.getInstance().init(CastContextProvider.getInstance().getContext(), csc);
                    });

                }

                // Only a result that arrives while disconnectComplete is true becomes the active
                // session: the peer info is stored, the status becomes connected and scanning
                // stops.
                if (disconnectComplete.get()) {
                    setRemoteConnectionInfo(connectionResult);
                    setDeviceStatus(0);
                    if (mCastConnectCallback != null) {
                        mCastConnectCallback.onConnectSocketInit();
                    }
                    GlobalSettings.deviceBeConnectedByOther = false;
                    EasyLog.info(TAG, "connect success to stopScan");
                    stopScan();
                    PingManager.getInstance().setIp(connectionResult.getRemoteIp());
                    // On a phone connected by NFC, task-move info is cleared before the
                    // full-app-screen update.
                    if (isNFCConnectType() && !FtDeviceInfo.isPad()) {
                        CastSource.getInstance().setTaskMoveAppInfo(null);
                        CastSource.getInstance().updateNFCFullAppScreenConnect();
                    }
                    // This is the first decrement of the readiness counter. The countdown message
                    // sends the next one if nothing else does within 32 s.
                    if (FtDeviceInfo.isPad()) {
                        handleConnectSource();
                        mHandler.sendEmptyMessageDelayed(COUNTDOWN_TIMEOUT, NO_RESPONSE_TIMEOUT);
                    }
                    return;
                } else {
                    // A success that arrives while disconnectComplete is false is torn down at
                    // once with code 2034, and the caller is told 208.
                    disconnectComplete.set(true);
                    CastSourceManagerImpl.getInstance().disconnect(mConnectingDd, 2034);
                    if (mCastConnectCallback != null) {
                        mCastConnectCallback.onConnectFail(208, "Sink has been closed");
                    }
                    errorTag = "Sink has been closed when source connect success";
                }
            }

            EasyLog.warn(TAG, errorTag);

        }


        @Override
        public void onTransferLayerSwitched(@NonNull String dd, @NonNull ObdeToContract obdeToContract) {

        }

        @Override
        public void onDisconnected(@NonNull String dd, @DataAmount int dataAmount) {
            int errorCode = getConnectionResultStatus();
            if (errorCode <= 3) {
                errorCode = 2018;
            }

            disconnected(dd, errorCode);
        }
    };

    /**
     * Reached when the authorization check returns false; the open result goes straight to cb.
     */
    private void openAuthorization(ICastAuthorizationCallback cb) {
        EasyLog.info(TAG, "openAuthorization");
        ConnectManager.getConnectionClient(mContext).openAuthorization(new ResultCallback() {
            @Override
            public void onResult(boolean result) {
                EasyLog.info(TAG, "openAuthorization:", result);
                cb.onResult(result);
            }
        });
    }

    /**
     * Neither dd nor serviceId is read. The wrapper is called with 3 right away, so cb receives 3
     * synchronously, before this method returns.
     */
    private void checkConnectState(String dd, String serviceId, @NonNull ICastStatusCallback cb) {
        EasyLog.info(TAG, "checkConnectState");
        ICastStatusCallback callback = new ICastStatusCallback() {
            // The first onResult wins; later calls only log, so cb is called at most once.
            boolean isResultCallback;

            @Override
            public void onResult(int i) {
                if (isResultCallback) {
                    EasyLog.warn(TAG, "checkConnectState has returned");
                    return;
                }
                EasyLog.info(TAG, "checkConnectState onResult = ", i);
                isResultCallback = true;
                if (cb != null) {
                    cb.onResult(i);
                }
                // Only a result of 4 on a pad with a live DisplayService forwards a message, with
                // what 104 and arg1 4, to that service's handler.
                if (i == 4 && FtDeviceInfo.isPad() && DisplayService.getInstance() != null) {
                    Message msg = Message.obtain();
                    msg.what = 104;
                    msg.arg1 = 4;
                    DisplayService.getInstance().getHandler().sendMessage(msg);
                }
            }
        };

        callback.onResult(3);
    }

    /**
     * cb is reached only through the success listener. A true result is passed on directly; a
     * false one opens authorization and passes on that outcome.
     */
    public void checkAppAuthorization(ICastAuthorizationCallback cb) {
        ReportManager.getInstance().getReportConnectTimeStatistics().startCheckAppAuthorizationTime();
        EasyLog.info(TAG, "checkAppAuthorization");
        ConnectManager.getConnectionClient(mContext).checkAppAuthorization().addOnSuccessListener(new TaskSuccessListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                ReportManager.getInstance().getReportConnectTimeStatistics().stopCheckAppAuthorizationTime();
                EasyLog.info(TAG, "checkAuthorization:", result);
                if (!result) {
                    openAuthorization(cb);
                } else {
                    cb.onResult(result);
                }
            }
        });
    }

    public void setCastP2PCmdCallback(ICastP2PCmdCallback cb) {
        mCastP2PCmdCallback = cb;
    }

    public ICastP2PCmdCallback getCastP2PCmdCallback() {
        return mCastP2PCmdCallback;
    }

    /**
     * Sets the session up from connectParameters and hands it to the connection client. Watchdog
     * messages then turn a missing result or an account mismatch into onConnectFail.
     */
    private void connect(ConnectParameters connectParameters) {
        // A second call while connecting fails at once with 1012. The first attempt keeps running,
        // and the abnormal-status watchdog is armed once, to free a connecting state that is
        // stuck.
        if (mDeviceStatus == 1) {
            EasyLog.error(TAG, "重复connect：防止重复点击等原因引起连接失败 return");
            if (mCastConnectCallback != null) {
                mCastConnectCallback.onConnectFail(1012, "connecting");
            }
            if (!mHandler.hasMessages(ABNORMAL_CONNECTION_STATUS)) {
                mHandler.sendEmptyMessageDelayed(ABNORMAL_CONNECTION_STATUS, NO_RESPONSE_TIMEOUT);
            }
            return;
        }
        // Leftover context state and the event bus are reset before the new session starts.
        CastContextProvider.getInstance().release();
        EventBusHolder.getInstance().reset();
        ReportManager.getInstance().getReportConnectTimeStatistics().startCastScreenConnectTime();
        mConnectingDd = connectParameters.getDeviceId();
        mRemoteConnectionInfo.setDeviceId(mConnectingDd);
        EasyLog.debug(TAG, "connect dd: ", mConnectingDd, " - name:", connectParameters.getDeviceName());
        setDeviceStatus(1);

        ConnectOptions.Builder connectOptions = new ConnectOptions.Builder()
                .transferMode(1)
                .dataAmount(1)
                .serviceId(connectParameters.getServiceId())
                .acceptTimeout(30000L)
                .needWakeUp(true);

        ConnectExtra connectExtra;
        // Classic Bluetooth is used only when both the MAC address and the QR token are non-empty.
        // Both getters must return non-null strings, since isEmpty is called on them.
        if (!connectParameters.getBtMacAddr().isEmpty() && !connectParameters.getQrCodeToken().isEmpty()) {
            connectOptions.specifiedBluetoothAddress(connectParameters.getBtMacAddr());
            connectOptions.qrCodeToken(connectParameters.getQrCodeToken());
            EasyLog.info(TAG, "connect by classic bluetooth ");
        }

        connectExtra = new ConnectExtra();
        // connect type "2" is NFC
        if (TextUtils.equals(connectParameters.getConnectType(), "2")) {
            EasyLog.info(TAG, "nfc extra");
            connectExtra.setConnectType(connectParameters.getConnectType());
            connectExtra.setSameOpenId(connectParameters.isSameOpenId());
            connectExtra.setInitiativeConnect(true);
            connectExtra.setRemoteVersion(16070);
            connectExtra.setDeviceState(VivoCommonApiUtil.getFeatureFlags());
            connectOptions.extraInfo(new Gson().toJson(connectExtra));
            connectOptions.connectChannel(4);
            connectOptions.acceptTimeout(30000L);
        } else {
            connectExtra.setInitiativeConnect(true);
        }
        // A reconnection changes the connect type only inside the extra sent to the peer;
        // mRemoteConnectionInfo keeps the type from the parameters.
        if (ReportManager.getInstance().isReconnection()) {
            connectExtra.setConnectType("15");
        }
        connectExtra.setConnectFrom(connectParameters.getConnectFrom());
        connectOptions.extraInfo(new Gson().toJson(connectExtra));

        mRemoteConnectionInfo.setConnectFrom(connectParameters.getConnectFrom());

        mRemoteConnectionInfo.setConnectType(connectParameters.getConnectType());
        mRemoteConnectionInfo.setConnectFrom(connectParameters.getConnectFrom());
        mRemoteConnectionInfo.setSameOpenId(connectParameters.isSameOpenId());

        // Chooses this device's name in order: the Bluetooth name setting, then the market name,
        // then a fixed string chosen by role. The name replaces the one in connectParameters and
        // is the first argument to connect.
        String deviceName = Settings.Secure.getString(CastContextProvider.getInstance().getContext().getContentResolver(), "bluetooth_name");
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = SystemProperties.MARKET_NAME;
            if (TextUtils.isEmpty(deviceName)) {
                if (mIsSourceLinkSink) {
                    deviceName = "vivo Phone";
                } else {
                    deviceName = "vivo Pad";
                }
            }
        }

        connectParameters.setDeviceName(deviceName);

        ReportManager.getInstance().getReportConnectTimeStatistics().startConnectTime();

        ConnectManager.getConnectionClient(mContext)
                .connect(connectParameters.getDeviceName(), connectParameters.getDeviceId(), connectOptions.build(), mConnectionCallback)
                .addOnCompleteListener(new TaskCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull CompletableTask<Void> task) {
                        EasyLog.info(TAG, "connect onComplete isSuccessful：", task.isSuccessful());
                        // 228: not logged in with the same account
                        if (!task.isSuccessful() && task.getErrorCode() == 228) {
                            mHandler.removeMessages(CONNECT_NO_SAME_ACCOUNT);
                            mHandler.sendEmptyMessage(CONNECT_NO_SAME_ACCOUNT);
                            if (mHandler.hasMessages(CONNECT_NO_RESPONSE)) {
                                mHandler.removeMessages(CONNECT_NO_RESPONSE);
                            }
                        }
                    }
                });
        // Removing before sending restarts the 32 s window for each new attempt instead of keeping
        // an earlier deadline.
        mHandler.removeMessages(CONNECT_NO_RESPONSE);
        mHandler.sendEmptyMessageDelayed(CONNECT_NO_RESPONSE, NO_RESPONSE_TIMEOUT);
    }

    /**
     * Acts only while still connecting, so a message that arrives after success or another failure
     * changes nothing.
     */
    private void connectNoSameAccount() {
        if (mDeviceStatus == 1) {
            mConnectingDd = null;
            setDeviceStatus(2);
            EasyLog.warn(TAG, "connectNoSameAccount");
            if (mCastConnectCallback != null) {
                mCastConnectCallback.onConnectFail(228, "connectFail");
            }
        }
    }

    /**
     * Like connectNoSameAccount, it acts only while connecting. It also writes 32000 into the
     * connection info's status before reporting 1011.
     */
    private void connectNoResponse() {
        if (mDeviceStatus == 1) {
            mConnectingDd = null;
            setDeviceStatus(2);
            EasyLog.warn(TAG, 32L, "s timeout no response");
            getConnectionDeviceInfo().setStatus(32 * 1000);
            if (mCastConnectCallback != null) {
                mCastConnectCallback.onConnectFail(1011, "connectFail");
            }
        }
    }

    /**
     * Resets the stored result status to 3 and replaces the connect callback and role even when
     * the parameters are refused. A wrong service id gives 1010 through the callback, or is only
     * reported when there is no callback.
     */
    public void selectDeviceConnect(ConnectParameters connectParameters, boolean isSourceToSink, ICastConnectCallback callback) {
        setConnectionResultStatus(3);
        ReportManager.getInstance().putStartConnectDevice(connectParameters.getConnectType(), connectParameters.getConnectFrom());
        EasyLog.debug(TAG, "selectDeviceConnect getConnectFrom:", connectParameters.getConnectFrom());
        mCastConnectCallback = callback;
        mIsSourceLinkSink = isSourceToSink;
        if (SERVICE_ID.equals(connectParameters.getServiceId())) {
            connect(connectParameters);
        } else {
            EasyLog.warn(TAG, "parameters error");
            if (mCastConnectCallback != null) {
                mCastConnectCallback.onConnectFail(1010, "connectFail");
            } else {
                ReportManager.getInstance().putConnectDeviceFail(1010);
            }
        }

    }

    /**
     * On a non-pad device a sharing setting is set to 1 first. Only onPayloadReceived is
     * forwarded, and only when a command callback is set; transfer updates and received files are
     * only logged.
     */
    public void acceptConnect(String dd) {
        EasyLog.info(TAG, "acceptConnect dd = ", dd);
        if (!FtDeviceInfo.isPad()) {
            CastSettingManager.getInstance().updateSettingSystemOrSecureInt(CastContextProvider.getInstance().getContext(),
                    "easy_share_pc_sharing", 1);
        }
        mRemoteConnectionInfo.setDeviceId(dd);
        ReportManager.getInstance().getReportConnectTimeStatistics().startAcceptConnectionTime();
        ConnectManager.getConnectionClient(mContext).acceptConnection(SERVICE_ID, dd, new PayloadCallback() {
            @Override
            public void onPayloadReceived(@NonNull String s, @NonNull Payload payload) {
                EasyLog.debug(TAG, "onPayloadReceived s = " + s);
                if (mCastP2PCmdCallback != null) {
                    mCastP2PCmdCallback.onPayloadReceived(s, payload);
                }
            }

            @Override
            public void onPayloadTransferUpdate(@NonNull String s, @NonNull PayloadTransferUpdate transferUpdate) {
                EasyLog.debug(TAG, "onPayloadTransferUpdate s = " + s);
            }

            @Override
            public void onFileReceived(@NonNull String s, @NonNull Payload payload, InputStream inputStream) {
                EasyLog.debug(TAG, "onFileReceived s = " + s);
            }
        });
    }

    /**
     * Clears the old list first; while connecting, clearScanList keeps the device being connected.
     * A result counts only if its service id and device type both match the request.
     */
    public void startScan(@DeviceType int deviceType, ICastScanCallback callback) {
        mCastScanCallback = callback;
        EasyLog.info(TAG, "startScan");
        clearScanList();

        ScanOptions dsc = new ScanOptions.Builder()
                .deviceType(deviceType)
                .strategy(3)
                .build();

        ScanCallback dc = new ScanCallback() {
            @Override
            public void onFound(String dd, ScanInfo scanResult) {
                if (TextUtils.isEmpty(dd) || scanResult == null) {
                    EasyLog.warn(TAG, "onFound dd is empty or scanInfo is null");
                    return;
                }

                if (SERVICE_ID.equals(scanResult.getServiceId()) && scanResult.getDeviceType() == deviceType) {
                    // When the already-connected peer is found again, the list is left as it is
                    // and the current list is re-sent.
                    if (mDeviceStatus == 0 && TextUtils.equals(dd, mRemoteConnectionInfo.getDeviceId())) {
                        EasyLog.info(TAG, "onFound device is connecting : " + dd);
                        mCastScanCallback.onDevicesRefresh(mDeviceScanInfos);
                        return;
                    }

                    updateDeviceList(dd, scanResult);
                }
            }

            @Override
            public void onLost(String dd) {
                EasyLog.info(TAG, "onLost:" + dd);
                onDeviceLost(dd);
            }
        };

        // The scan task's completion, success and failure are only logged; results come through
        // the ScanCallback.
        ReportManager.getInstance().setSuccLink(true);
        ReportManager.getInstance().getReportConnectTimeStatistics().startScanDeviceTime();
        ConnectManager.getConnectionClient(mContext).startScan(SERVICE_ID, dsc, dc)
                .addOnCompleteListener(new TaskCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull CompletableTask<Void> task) {
                        EasyLog.info(TAG, "startScan onComplete:" + task.isComplete());
                    }
                })
                .addOnSuccessListener(new TaskSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void vo) {
                        EasyLog.info(TAG, "scan success.");
                    }
                })
                .addOnFailureListener(new TaskFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        EasyLog.error(TAG, "scan onFailure:", e.getMessage());
                    }
                });

    }

    public void stopScan() {
        EasyLog.info(TAG, "stopScan");
        ConnectManager.getConnectionClient(mContext).stopScan(SERVICE_ID);
    }

    /**
     * The device being connected is never dropped. Only the first matching entry is removed, with
     * one refresh; an unknown id causes no refresh.
     */
    private synchronized void onDeviceLost(String dd) {
        if (TextUtils.equals(dd, mConnectingDd)) {
            EasyLog.info(TAG, "Lost device is connecting : " + dd);
            return;
        }


        int preCount = mDeviceScanInfos.size();
        Iterator<DeviceScanInfo> iterator = mDeviceScanInfos.iterator();
        while (iterator.hasNext()) {
            DeviceScanInfo wrapper = iterator.next();
            if (TextUtils.equals(wrapper.getDeviceId(), dd)) {
                iterator.remove();
                mCastScanCallback.onDevicesRefresh(mDeviceScanInfos);
                EasyLog.info(TAG, "DeviceList preCount = " + preCount + ", currentCount = " + mDeviceScanInfos.size());
                break;
            }
        }
    }

    /**
     * getAndDecrement returns the value before the decrement, so only the call that moves the
     * counter from 1 to 0 sends HANDLE_READY. For example, with a counter of 2 the first call
     * reads 2 and is ignored, and the second reads 1 and sends. Later calls read 0 or less and are
     * ignored.
     */
    public void handleConnectSource() {
        AtomicInteger aai = CastContextProvider.getInstance().getReadyConnectSource();
        if (aai != null) {
            int number = aai.getAndDecrement();
            if (number == 1) {
                EasyLog.debug(TAG, "readyConnectSource number has been decremented to 0");
                mHandler.sendEmptyMessage(HANDLE_READY);
            } else {
                EasyLog.debug(TAG, "readyConnectSource number " + number + " so ignore");
            }
        } else {
            EasyLog.info(TAG, "readyConnectSource is null , so ignore");
        }
    }

    /**
     * An empty list is left alone. While connecting, the entry being connected is kept; otherwise
     * the whole list is cleared.
     */
    private synchronized void clearScanList() {
        if (mDeviceScanInfos.isEmpty()) {
            EasyLog.warn(TAG, "mDeviceScanInfos is empty");
            return;
        }
        if (mDeviceStatus == 1) {
            clearListExclude();
        } else {
            mDeviceScanInfos.clear();
        }
    }

    /**
     * With no device being connected, this is the same as clearing the list. Otherwise everything
     * but the entries for mConnectingDd is removed through the iterator.
     */
    private synchronized void clearListExclude() {
        EasyLog.info(TAG, "clearListExclude ", " mConnectingDd = ", mConnectingDd);
        if (TextUtils.isEmpty(mConnectingDd)) {
            mDeviceScanInfos.clear();
            return;
        }
        int preCount = mDeviceScanInfos.size();
        Iterator<DeviceScanInfo> iterator = mDeviceScanInfos.iterator();
        while (iterator.hasNext()) {
            if (!TextUtils.equals(iterator.next().getDeviceId(), mConnectingDd)) {
                iterator.remove();
            }
        }
        EasyLog.info(TAG, "clearList preCount = ", preCount, ", currentCount = ", mDeviceScanInfos.size());
    }

    /**
     * Builds a fresh entry from the scan result; the avatar shown is the device's own avatar when
     * the open id is the same. An unchanged entry causes no refresh. A changed one is removed and
     * the new one appended at the end, so it moves to the end of the list.
     */
    private synchronized void updateDeviceList(String dd, ScanInfo scanResult) {

        int preCount = mDeviceScanInfos.size();
        boolean isExitsDevice = false;
        boolean isExitsNeedRemove = false;
        DeviceScanInfo scanWrapper = new DeviceScanInfo(dd, scanResult.getDeviceName(), scanResult.getServiceId(), scanResult.getDeviceType());
        scanWrapper.setSameOpenId(scanResult.isSameOpenId());
        scanWrapper.setSelfAvatarUrl(scanResult.getSelfAvatarUrl());
        scanWrapper.setSelfVivoNickName(scanResult.getSelfNickName());
        if (scanResult.isSameOpenId()) {
            scanWrapper.setVivoAvatarUrl(scanResult.getSelfAvatarUrl());
        } else {
            scanWrapper.setVivoAvatarUrl(scanResult.getVivoAvatarUrl());
        }
        for (DeviceScanInfo wrapper : mDeviceScanInfos) {
            if (wrapper == null) {
                continue;
            }

            if (TextUtils.equals(wrapper.getDeviceId(), dd)) {
                isExitsDevice = true;

                if (!wrapper.equals(scanWrapper)) {
                    isExitsNeedRemove = true;
                    // Removing inside the for-each is followed at once by break, so the iterator
                    // is never advanced again and no ConcurrentModificationException is raised.
                    mDeviceScanInfos.remove(wrapper);
                }
                break;
            }

        }

        if (!isExitsDevice || isExitsNeedRemove) {
            mDeviceScanInfos.add(scanWrapper);
            mCastScanCallback.onDevicesRefresh(mDeviceScanInfos);

            String scanIpPort = scanWrapper.getDeviceId();
            boolean sameOpenId = scanWrapper.isSameOpenId();
            String selfAvatarUrl = scanWrapper.getSelfAvatarUrl();
            EasyLog.info(TAG, "Add dd:", scanIpPort, " sameOId: ", sameOpenId, " Url: ", selfAvatarUrl);
            EasyLog.info(TAG, "DeviceList preCount = " + preCount + ", currentCount = " + mDeviceScanInfos.size());
            ReportManager.getInstance().getReportConnectTimeStatistics().stopScanDeviceTime(scanIpPort);
        }
    }

    /**
     * Builds a list entry from a connection result. The device type is 1 when this device is not a
     * pad and 0 when it is, and the avatar shown is always the device's own avatar.
     */
    private DeviceScanInfo getDeviceScanInfo(String dd, ConnectionResult connectionResult) {
        DeviceScanInfo scanWrapper = new DeviceScanInfo(dd, connectionResult.getDeviceName(), connectionResult.getServiceId(), !FtDeviceInfo.isPad() ? 1 : 0);
        scanWrapper.setSameOpenId(connectionResult.isSameOpenId());
        scanWrapper.setSelfAvatarUrl(connectionResult.getSelfAvatarUrl());
        scanWrapper.setSelfVivoNickName(connectionResult.getSelfNickName());
        scanWrapper.setVivoAvatarUrl(connectionResult.getSelfAvatarUrl());
        return scanWrapper;
    }

    /**
     * The peer's entry is added if missing or renamed if its name differs. Subscribers are
     * refreshed only in those two cases, and only when a scan callback exists.
     */
    public synchronized void updateDeviceName(String dd, ConnectionResult connectionResult) {
        String deviceName = connectionResult.getDeviceName();
        boolean update = false;
        boolean isAdd = true;
        for (DeviceScanInfo scanInfo : mDeviceScanInfos) {
            if (scanInfo != null && TextUtils.equals(scanInfo.getDeviceId(), dd)) {
                if (!TextUtils.equals(scanInfo.getDeviceName(), deviceName)) {
                    scanInfo.setDeviceName(deviceName);
                    update = true;
                }
                isAdd = false;
                break;
            }
        }

        if (isAdd) {
            mDeviceScanInfos.add(getDeviceScanInfo(dd, connectionResult));
            EasyLog.debug(TAG, "connection successful add dd ", dd);
        } else if (!update) {
            return;
        }

        if (mCastScanCallback == null) {
            EasyLog.debug(TAG, "mCastScanCallback is null");
        } else {
            mCastScanCallback.onDevicesRefresh(mDeviceScanInfos);
        }
    }

    public void setConnectionResultStatus(int connectionResultStatus) {
        mConnectionResultStatus = connectionResultStatus;
    }

    public int getConnectionResultStatus() {
        return mConnectionResultStatus;
    }

    /**
     * Skips the call when the status is already free and the disconnect was not started here. It
     * then clears the active flag and acts only for the current peer, or for any id during an NFC
     * session, since isNfcConflict covers every other id in that case.
     */
    public void disconnected(String rdd, int failCode) {
        EasyLog.info(TAG, "onDisconnected:", rdd, "       failCode:", failCode);
        if (mDeviceStatus == 2 && !mActivelyDisconnect) {
            EasyLog.debug(TAG, "onDisconnected mDeviceStatus is STATUS_FREE && mActivelyDisconnect.");
            return;
        }
        setActivelyDisconnect(false);
        if (TextUtils.equals(rdd, mRemoteConnectionInfo.getDeviceId()) || isNfcConflict(rdd)) {
            CastNetworkManager.getInstance().stopMonitor();
            setDeviceStatus(2);
            if (mCastConnectCallback != null) {
                mCastConnectCallback.onDisconnect(rdd);
            }
            ReportManager.getInstance().putStatisticsScreenProjection();
            GlobalSettings.deviceBeConnectedByOther = false;
            ReportManager.getInstance().putConnectDeviceFail(failCode);
        }
    }

    /**
     * Copies the result into the shared connection info. The service id and device type come from
     * the matching scan entry; without one, the values from the earlier session stay.
     */
    private void setRemoteConnectionInfo(ConnectionResult connectionResult) {
        EasyLog.info(TAG, "deviceName = ", connectionResult.getDeviceName(), ", isSameOpenId=", connectionResult.isSameOpenId());
        mRemoteConnectionInfo.setDeviceId(connectionResult.getDeviceId());
        mRemoteConnectionInfo.setStatus(connectionResult.getStatus());
        mRemoteConnectionInfo.setRemoteIpAddress(connectionResult.getRemoteIp());
        mRemoteConnectionInfo.setDeviceName(connectionResult.getDeviceName());
        mRemoteConnectionInfo.setSelfVivoNickName(connectionResult.getSelfNickName());
        mRemoteConnectionInfo.setSelfAvatarUrl(connectionResult.getSelfAvatarUrl());

        mRemoteConnectionInfo.setSameOpenId(connectionResult.isSameOpenId());
        if (connectionResult.isSameOpenId()) {
            mRemoteConnectionInfo.setVivoAvatarUrl(connectionResult.getSelfAvatarUrl());
        } else {
            mRemoteConnectionInfo.setVivoAvatarUrl(null);
        }

        for (DeviceScanInfo scanInfo : mDeviceScanInfos) {
            if (scanInfo != null && TextUtils.equals(scanInfo.getDeviceId(), mRemoteConnectionInfo.getDeviceId())) {
                mRemoteConnectionInfo.setServiceId(scanInfo.getServiceId());
                mRemoteConnectionInfo.setDeviceType(scanInfo.getDeviceType());
                return;
            }
        }
    }


    /**
     * Reports the given status together with the current peer id, which may still be empty before
     * any connect.
     */
    public void reportBusinessInfo(int statu) {
        IObdeToServiceImpl.getInstance().reportBusinessInfo(statu, mRemoteConnectionInfo.getDeviceId());
    }

    public void reportBusinessInfoShowWindow() {
        if (CONNECT_CENTER_CONNECT_FROM.equals(mRemoteConnectionInfo.getConnectFrom())) {
            IObdeToServiceImpl.getInstance().reportBusinessInfoShowWindow(mRemoteConnectionInfo.getDeviceId());
        }
    }

    public int getDeviceConnectStatus() {
        return mDeviceStatus;
    }

    /**
     * Reports only when the status actually changes, copies it to GlobalSettings and cancels the
     * abnormal-status watchdog once the status leaves connecting.
     */
    public void setDeviceStatus(int deviceStatus) {
        if (mDeviceStatus != deviceStatus) {
            reportBusinessInfo(deviceStatus);
        }
        mDeviceStatus = deviceStatus;
        GlobalSettings.deviceConnectStatus = mDeviceStatus;
        if (mDeviceStatus != 1 && mHandler.hasMessages(ABNORMAL_CONNECTION_STATUS)) {
            mHandler.removeMessages(ABNORMAL_CONNECTION_STATUS);
        }
    }

    /**
     * True only in an NFC session for an id other than the current peer.
     */
    public boolean isNfcConflict(String rdd) {
        return (isNFCConnectType() && !TextUtils.equals(rdd, mRemoteConnectionInfo.getDeviceId()));
    }

    public void setConnectType(String connectType) {
        mRemoteConnectionInfo.setConnectType(connectType);
    }

    public void setConnectFrom(String connectFrom) {
        this.mRemoteConnectionInfo.setConnectFrom(connectFrom);
    }

    public void setSameOpenId(boolean sameOpenId) {
        this.mRemoteConnectionInfo.setSameOpenId(sameOpenId);
    }

    public boolean isNFCConnectType() {
        if (TextUtils.equals(mRemoteConnectionInfo.getConnectType(), "2")) {
            return true;
        }

        return false;
    }

    public boolean isScanConnectType() {
        if (TextUtils.equals(mRemoteConnectionInfo.getConnectType(), "1")) {
            return true;
        }

        return false;
    }

    /**
     * Stays silent when the connection was started by the other side or when no connect callback
     * is set.
     */
    public void callbackConnectionResult() {
        if (mCastConnectCallback != null) {
            EasyLog.info(TAG, "callbackConnectionResult: isConnectedFromOther " + mRemoteConnectionInfo.isConnectedFromOther());
            if (!mRemoteConnectionInfo.isConnectedFromOther()) {
                mCastConnectCallback.onConnectSuccess(mRemoteConnectionInfo);
            }
        }
    }

    public void setDisconnectOnCloseBtn(boolean isDisconnectOnCloseBtn) {
        this.isDisconnectOnCloseBtn = isDisconnectOnCloseBtn;
    }

    public boolean isDisconnectOnCloseBtn() {
        return isDisconnectOnCloseBtn;
    }

    /**
     * The status is set to free and the disconnect marked active before the client disconnects, so
     * the resulting onDisconnected passes the guard in disconnected() and notifies the callback.
     * With no peer id only the local state is reset; on pads a new sink connect is scheduled with
     * no delay.
     */
    public void disconnect(int connectionResultStatus) {
        EasyLog.info(TAG, "disconnect");
        setConnectionResultStatus(connectionResultStatus);
        CastSettingManager.getInstance().updateSettingSecureInt(mContext, "vivo_cast_state", 0);
        setDeviceStatus(2);
        setActivelyDisconnect(true);

        DisplayInfoManager.getInstance().release();
        ReportManager.getInstance().putStatisticsScreenProjection();
        if (TextUtils.isEmpty(mRemoteConnectionInfo.getDeviceId())) {
            EasyLog.warn(TAG, "mRemoteDd is null");
        } else {
            ConnectManager.getConnectionClient(mContext).disconnect(SERVICE_ID, mRemoteConnectionInfo.getDeviceId());
            NotificationBroadcastReceiver.deInitNotificationManager(mContext);
            if (FtDeviceInfo.isPad()) {
                CastSinkManagerImpl.getInstance().connectDeviceDelayed(0L);
            }
        }
    }

    /**
     * Uses the current peer id, so the id check in disconnected() passes whenever the status guard
     * does.
     */
    public void setP2PDisconnected(int failCode) {
        disconnected(mRemoteConnectionInfo.getDeviceId(), failCode);
    }

    public DeviceConnectionInfo getConnectionDeviceInfo() {
        return mRemoteConnectionInfo;
    }

    /**
     * Empty input is answered with 3 right away; any other input goes to checkConnectState, which
     * also answers 3.
     */
    public void getDeviceConnectStatus(String dd, String serviceId, @NonNull ICastStatusCallback callback) {
        if (TextUtils.isEmpty(dd) || TextUtils.isEmpty(serviceId)) {
            EasyLog.warn(TAG, "dd or serviceId is empty");
            callback.onResult(3);
        } else {
            checkConnectState(dd, serviceId, callback);
        }
    }

    /**
     * The raw listener is attached as is, so the caller gets the completed task and reads the id
     * from it.
     */
    public void getLocalDeviceId(TaskCompleteListener callback) {
        ConnectManager.getConnectionClient(mContext).getDeviceId().addOnCompleteListener(callback);
    }

    /**
     * Sends the rejection code to the client through common options and does not call
     * rejectConnection. An already connected status is left unchanged, while any other status
     * becomes free.
     */
    public void rejectConnect(String dd, int code) {
        EasyLog.info(TAG, "rejectConnect dd = ", dd, ", code = ", code);
        CommonOptions.CommonOptionsBuilder builder = new CommonOptions.CommonOptionsBuilder()
                .withDeviceId(dd)
                .withServiceId(SERVICE_ID)
                .withErrorCode(code);
        ConnectManager.getConnectionClient(mContext).setCommonOptions(builder.build());
        if (mDeviceStatus != 0) {
            setDeviceStatus(2);
        }
        ReportManager.getInstance().putConnectDeviceFail(code);
    }

    /**
     * Rejects through the client, frees a status that is not connected and always reports code
     * 205.
     */
    public void rejectConnect(String dd) {
        EasyLog.info(TAG, "rejectConnect dd = " + dd);
        ConnectManager.getConnectionClient(mContext).rejectConnection(SERVICE_ID, dd);
        if (mDeviceStatus != 0) {
            setDeviceStatus(2);
        }
        ReportManager.getInstance().putConnectDeviceFail(205);
    }

    /**
     * Checks the id before the text. The text is sent as its UTF-8 bytes.
     */
    public void sendBytes(String dd, String bytes) {
        if (TextUtils.isEmpty(dd)) {
            EasyLog.warn(TAG, "sendBytes dd is null");
            return;
        }

        if (TextUtils.isEmpty(bytes)) {
            EasyLog.warn(TAG, "sendBytes text is empty");
            return;
        }

        EasyLog.warn(TAG, "sendBytes text ", bytes);
        Payload bytesPayload = Payload.create(bytes.getBytes(StandardCharsets.UTF_8));
        ConnectManager.getConnectionClient(mContext).sendPayload(dd, SERVICE_ID, bytesPayload, 0);
    }

    /**
     * Checks the text before the peer id. The text goes to the current peer as UTF-8 bytes.
     */
    public void sendBytes(String text) {
        if (TextUtils.isEmpty(text)) {
            EasyLog.warn(TAG, "sendBytes text is empty");
            return;
        }

        if (TextUtils.isEmpty(mRemoteConnectionInfo.getDeviceId())) {
            EasyLog.warn(TAG, "sendBytes dd is null");
            return;
        }


        EasyLog.warn(TAG, "sendBytes text ", text);
        Payload bytesPayload = Payload.create(text.getBytes(StandardCharsets.UTF_8));
        ConnectManager.getConnectionClient(mContext).sendPayload(mRemoteConnectionInfo.getDeviceId(), SERVICE_ID, bytesPayload, 0);
    }

    /**
     * Messages that implement ICastModuleISendAble give their own bytes; others are serialized to
     * a ByteBuf and that buffer is released. The first byte is read only for the log line, so an
     * encoding of at least one byte is needed here.
     */
    public void sendSendAble(String dd, SerializableMessage sa) {
        if (TextUtils.isEmpty(dd)) {
            EasyLog.warn(TAG, "sendSendAble dd is null");
            return;
        }

        Payload bytesPayload = null;
        EasyLog.info(TAG, "sendSendAble: content ", sa.toString());
        byte[] temp = null;
        if (sa instanceof ICastModuleISendAble) {
            temp = ((ICastModuleISendAble) sa).toByteArray();
        } else {
            ByteBuf cb = sa.toBinary();
            temp = cb.array();
            ReferenceCountUtil.release(cb);
        }
        // Unpooled.wrappedBuffer shares the array without copying, so readByte does not change the
        // bytes placed in the payload.
        ByteBuf cb = Unpooled.wrappedBuffer(temp);
        byte type = cb.readByte();
        bytesPayload = Payload.create(temp);

        EasyLog.warn(TAG, "sendSendAble: size ", temp.length, "    type:", (int) type, "    paloadSize:", bytesPayload.getBytes().length);

        ConnectManager.getConnectionClient(mContext).sendPayload(dd, SERVICE_ID, bytesPayload, 0);
    }

    /**
     * Sends to the current peer; without a peer id the message is dropped with a warning.
     */
    public void sendSendAble(SerializableMessage sa) {
        if (TextUtils.isEmpty(mRemoteConnectionInfo.getDeviceId())) {
            EasyLog.warn(TAG, "sendSendAble dd is null");
            return;
        }
        sendSendAble(mRemoteConnectionInfo.getDeviceId(), sa);
    }
}
