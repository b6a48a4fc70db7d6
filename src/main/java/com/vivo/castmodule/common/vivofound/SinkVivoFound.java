/*
 * Handles the receiving side of a cast connection: it answers incoming connection requests, starts
 * the cast sink once a link succeeds, tears it down on disconnect, and reacts to NFC touches.
 * Requests from the inherited listener and from the NFC listener both pass into the private
 * onConnectionInitiated with default connect types "1" and "2". That method may show a service
 * dialog, or it may ask the app through connectRequest and accept only after permissions are
 * granted. Success in onConnectionResult sends accept commands, initialises CastSink and schedules
 * message 22, which disconnected later clears. Across these calls the code shares the P2P
 * manager's connect status, its actively-disconnect flag, its connect type and the nfcConnectExtra
 * field.
 */
package com.vivo.castmodule.common.vivofound;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vivo.castmodule.R;
import com.vivo.castmodule.SizeEvent;
import com.vivo.castmodule.common.CastCallbacks;
import com.vivo.castmodule.common.CastConfig;
import com.vivo.castmodule.common.ReportManager;
import com.vivo.castmodule.common.bean.NfcConnectExtra;
import com.vivo.castmodule.common.eventbus.ConnectExceptEvent;
import com.vivo.castmodule.common.gson.ConnectExtra;
import com.vivo.castmodule.common.gson.ServerReadyInfo;
import com.vivo.castmodule.common.p2p.ConnectionRequestInfo;
import com.vivo.castmodule.common.p2p.DeviceScanInfo;
import com.vivo.castmodule.common.p2p.P2PCmdManager;
import com.vivo.castmodule.common.p2p.P2PManager;
import com.vivo.castmodule.common.utils.CastUtils;
import com.vivo.castmodule.common.utils.ToastUtils;
import com.vivo.castmodule.interfaces.IConnectRequestResult;
import com.vivo.castmodule.interfaces.impl.AnyWhereControlCallbackImpl;
import com.vivo.castmodule.interfaces.impl.CastSinkManagerImpl;
import com.vivo.castmodule.sink.DisplayService;
import com.vivo.castmodule.sink.SinkConnectController;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.castsdk.sdk.common.SystemConfigAppWhiteManage;
import com.vivo.castsdk.sdk.common.gson.DisplayInfo;
import com.vivo.castsdk.sdk.common.gson.Size;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.castsdk.sdk.sink.CastSinkConfig;
import com.vivo.obvezo.nfc.NfcTouchedInfo;
import com.vivo.connect.ConnectState;
import com.vivo.connect.transfer.DataAmount;
import com.vivo.easy.logger.EasyLog;

import eventbus.EventBusHolder;

import java.util.List;

import connect.ObdeToContract;
import connect.ConnectManager;
import connect.ConnectOptions;
import connect.ConnectionInfo2;
import connect.ConnectionListener;
import connect.ConnectionResult;

public class SinkVivoFound extends BaseVivoFound {
    private static final String TAG = "SinkVivoFound";

    /**
     * Created lazily by setConnectionCallback and reused, so repeated NFC authorisations
     * re-register one listener object instead of building a new one each time.
     */
    private ConnectionListener connectionCallback = null;

    /**
     * Filled by onNfcTouched only when both a local and a remote touch record are found, or set
     * from outside through setNfcConnectExtra.
     */
    protected NfcConnectExtra nfcConnectExtra;

    public SinkVivoFound(@NonNull Context context, CastConfig config) {
        super(context, config);
        EasyLog.info(TAG, "SinkVivoFound init");
    }

    /**
     * Registers the NFC-path listener with the connection client each time it is called, using a
     * 30000 ms accept timeout and channel 4.
     */
    private void setConnectionCallback() {
        EasyLog.info(TAG, "nfc setConnectionCallback");
        if (connectionCallback == null) {
            connectionCallback = new ConnectionListener() {
                @Override
                public void onConnectionInitiated(@NonNull String deviceId, @NonNull ConnectionInfo2 connectionInfo) {
                    EasyLog.info(TAG, "nfc onConnectionInitiated");
                    // Unlike the public onConnectionInitiated, this path always rejects with 252
                    // when the status is 0, even if a QR-code token is present.
                    if (mP2PManager.getDeviceConnectStatus() == 0) {
                        int rejectCode = 252;
                        mP2PManager.rejectConnect(deviceId, rejectCode);
                        EasyLog.warn(TAG, "this device status connect");
                        return;
                    }
                    SinkVivoFound.super.onConnectionInitiated(deviceId, connectionInfo);
                    // Passes "2" as the default connect type, so NFC-initiated requests differ
                    // from ones coming through the inherited listener, which pass "1".
                    SinkVivoFound.this.onConnectionInitiated(deviceId, connectionInfo, "2");
                }

                @Override
                public void onConnectionResult(@NonNull String deviceId,  @NonNull ConnectionResult connectionResult) {
                    EasyLog.info(TAG, "nfc onConnectionResult");
                    SinkVivoFound.this.onConnectionResult(deviceId, connectionResult);
                }

                @Override
                public void onDisconnected(@NonNull String deviceId, @DataAmount int dataAmount) {
                    EasyLog.info(TAG, "nfc onDisconnected");
                    SinkVivoFound.this.onDisconnected(deviceId, dataAmount);
                }

                @Override
                public void onTransferLayerSwitched(@NonNull String deviceId, @NonNull ObdeToContract obdeToContract) {

                }
            };
        }

        ConnectOptions connectOptions = new ConnectOptions.Builder().connectChannel(4).transferMode(0).dataAmount(1).acceptTimeout(30000L).serviceId(P2PManager.SERVICE_ID).build();
        ConnectManager.getConnectionClient(mContext).setConnectionCallback(connectOptions, connectionCallback);
    }

    @Override
    public void connectTimedOut(long time) {
        // Puts the device into status 2, the value disconnected treats as free, before reporting
        // the timeout.
        mP2PManager.setDeviceStatus(2);
        // The event code is the timeout divided by 100 and truncated, e.g. 30000 ms gives 300 and
        // 250 ms gives 2.
        CastSinkManagerImpl.getInstance().eventBusPostConnectExceptEvent(new ConnectExceptEvent((int) (time / 100), "connectTimedOut"));
    }

    /**
     * Disconnect the connection
     *
     * @param dd            device id
     * @param dataAmount    data amount
     * @param connectStatus connection status code
     */
    public void disconnected(String dd, @DataAmount int dataAmount, int connectStatus) {
        // A disconnect while already in status 2 is ignored unless it was flagged as actively
        // requested, which avoids tearing down twice.
        if (mP2PManager.getDeviceConnectStatus() == 2
                && !mP2PManager.isActivelyDisconnect()) {
            EasyLog.debug(TAG, "onDisconnected getDeviceConnectStatus is STATUS_FREE && isActivelyDisconnect.");
            return;
        }
        // Clears the flag first so a later disconnect in status 2 is ignored again.
        mP2PManager.setActivelyDisconnect(false);
        super.onDisconnected(dd, dataAmount);
        // The base class has already handled the event; the display and report steps below run
        // only when the id matches the device currently recorded as connected.
        if (!TextUtils.equals(dd, P2PManager.getInstance().getConnectionDeviceInfo().getDeviceId())) {
            EasyLog.info(TAG, "onDisconnected dd not equals so return");
            return;
        }
        EasyLog.info(TAG, "onDisconnected dd = " , dd);
        if (isDisconnectOnCloseNormal()) {
            DisplayService displayService = DisplayService.getInstance();
            if (displayService != null && !displayService.isReleased) {
                // A normal close only asks the display service to finish through message 109 and
                // skips the sink de-initialisation and failure report done below.
                displayService.getHandler().sendEmptyMessage(109);
            } else {
                EasyLog.info(TAG, "DisplayService is null");
            }
        } else {
            // 非关闭投屏之后的断开逻辑，被动断开或者异常断开
            CastSink.getInstance().deInit();
            EasyLog.info(TAG, "Passive disconnect");
            if (DisplayService.getInstance() != null) {
                Message message = Message.obtain();
                message.what = 104;
                // Non-positive statuses fall back to 2018, so the display service always receives
                // a positive code; e.g. 0 becomes 2018 and 5 stays 5.
                if (connectStatus > 0) {
                    message.arg1 = connectStatus;
                } else {
                    message.arg1 = 2018;
                }
                DisplayService.getInstance().getHandler().sendMessage(message);
            }
            // 埋点上报
            ReportManager.getInstance().putReceiveConnectionRequestFail(connectStatus);
        }
        // Cancels both the connect timeout and the message 22 that onConnectionResult scheduled 32
        // seconds ahead, so neither fires after the link is gone.
        removeConnectTimedOutMsg();
        mP2PManager.mHandler.removeMessages(22);
    }

    public NfcConnectExtra getNfcConnectExtra() {
        return nfcConnectExtra;
    }

    /**
     * Discover Notification Connection
     *
     * @param deviceId       device id
     * @param connectionInfo connection information
     */
    @Override
    public void onConnectionInitiated(String deviceId, ConnectionInfo2 connectionInfo) {
        EasyLog.debug(TAG, "onConnectionInitiated: ");
        if (mP2PManager.getDeviceConnectStatus() == 0) {
            // 设备已经被连接
            int rejectCode;
            if(connectionInfo.getQrCodeToken() != null){
               rejectCode = 1014;
            }else {
               rejectCode = 252;
            }
            mP2PManager.rejectConnect(deviceId, rejectCode);
            EasyLog.warn(TAG, "this device status has connected,rejectCode ",rejectCode);
            return;
        }
        super.onConnectionInitiated(deviceId, connectionInfo);
        onConnectionInitiated(deviceId, connectionInfo, "1");
    }

    /**
     * connection result
     *
     * @param deviceId         device id
     * @param connectionResult connection result
     */
    @Override
    public void onConnectionResult(String deviceId, ConnectionResult connectionResult) {
        super.onConnectionResult(deviceId, connectionResult);
        mP2PManager.setActivelyDisconnect(false);
        if (mP2PManager.getConnectionDeviceInfo().getDeviceId() != null &&
                !mP2PManager.getConnectionDeviceInfo().getDeviceId().equals(connectionResult.getDeviceId())
                && mP2PManager.getDeviceConnectStatus() == 0) {
            EasyLog.info(TAG, "onConnectionResult deviceId " + " is not equal ,so ignore");
            return;
        }

        if (connectionResult.getStatus() != 0) {
            // 连接失败
            EasyLog.debug(TAG, "eventBusPostConnectExceptEvent connectFail");
            CastSinkManagerImpl.getInstance().eventBusPostConnectExceptEvent(new ConnectExceptEvent(connectionResult.getStatus(), "connectFail"));
        } else {
            P2PCmdManager.getInstance().sendSinkToSourceConnectAccept(deviceId);
            P2PCmdManager.getInstance().sendRemoteCastModuleVersion(deviceId);
            CastSinkConfig castSinkConfig = CastSink.getInstance().getCastSinkConfig();
            // The source address comes from the connection result, while the port is fixed at
            // 11180 for every connection.
            castSinkConfig.setSourceIp(connectionResult.getRemoteIp());
            castSinkConfig.setSourcePort(11180);
            // CastSink.init runs on a background thread, so the steps below do not wait for it and
            // may run before it finishes.
            ThreadPoolUtils.postOnBackgroundThread(() -> CastSink.getInstance().init(CastContextProvider.getInstance().getContext(), castSinkConfig));
            DeviceScanInfo deviceScanInfo = mP2PManager.getConnectionDeviceInfo();
            if (TextUtils.isEmpty(deviceScanInfo.getDeviceName())) {
                // Gives an unnamed source a placeholder name before handleConnectSource reads the
                // device info.
                deviceScanInfo.setDeviceName("Example Phone");
            }
            mP2PManager.handleConnectSource();
            // Message 22 fires after 32 seconds unless disconnected removes it first.
            mP2PManager.mHandler.sendEmptyMessageDelayed(22, 32000L);
        }
    }

    /**
     * 被动连接进行断开连接
     *
     * @param deviceId   device id
     * @param dataAmount data amount
     */
    @Override
    public void onDisconnected(@NonNull String deviceId, @DataAmount int dataAmount) {
        int connectStatus = P2PManager.getInstance().getConnectionResultStatus();
        if (connectStatus <= 3) {
            // 状态码不大于3时统一映射为2018
            connectStatus = 2018;
        }
        disconnected(deviceId, dataAmount, connectStatus);
    }

    /**
     * Runs after the busy check; returns early to show a dialog when the mirror service is off or
     * sharing is active, and otherwise builds the request and hands it to the app's connectRequest
     * callback.
     */
    private void onConnectionInitiated(String deviceId, ConnectionInfo2 connectionInfo, String defaultConnectType) {
        mP2PManager.setActivelyDisconnect(false);
        mP2PManager.setPreConnectDevice(deviceId);
        CastCallbacks castCallbacks = mConfig.getCastCallbacks();
        Context context = CastContextProvider.getInstance().getContext();
        boolean mirrorServiceOn = CastUtils.isMirrorServiceOn(context);
        if (castCallbacks != null && !mirrorServiceOn) {
            EasyLog.debug(TAG, "onMirrorServiceDialog ");
            // A separate copy is needed because defaultConnectType is reassigned later from the
            // extra JSON, and a lambda may capture only an effectively final variable.
            String dialogConnectType = defaultConnectType;
            // The dialog's reject callback reuses this device id, so declining in the dialog
            // rejects this pending request with the dialog's code.
            ThreadPoolUtils.postOnMainThread(() -> castCallbacks.onMirrorServiceDialog(dialogConnectType, code -> mP2PManager.rejectConnect(deviceId, code)));
            EasyLog.info(TAG, "onMirrorServiceDialog, so return");
            return;
        } else {
            EasyLog.info(TAG, "mirrorServiceOn is ture ,so connect continue");
        }

        boolean anywhere_control_sharing = CastUtils.isAnyWhereControlSharing(context);
        if (castCallbacks != null && anywhere_control_sharing) {
            EasyLog.debug(TAG, "onShowAnyWhereControlDialog ");
            // Shows dialog type 1 on the main thread; only reject is overridden, so other callback
            // methods use AnyWhereControlCallbackImpl's own behaviour.
            ThreadPoolUtils.postOnMainThread(() -> castCallbacks.onNoticeUpnpShowDialog(1,
                    new AnyWhereControlCallbackImpl() {
                        @Override
                        public void reject(int code) {
                            mP2PManager.rejectConnect(deviceId, code);
                        }
                    }));
            EasyLog.info(TAG, "onShowAnyWhereControlDialog, so return");
            return;
        } else {
            EasyLog.info(TAG, "anywhere_control_sharing is true ,so connect continue");
        }


        // Both dialog branches require non-null callbacks, so a null here means no dialog was
        // shown and the request is left without an answer.
        if (castCallbacks == null) {
            EasyLog.warn(TAG, "castCallbacks is null");
            return;
        }
        CastContextProvider.getInstance().release();
        // The context provider is released before a new connect latch is created, so state from a
        // previous session does not carry into this one.
        CastContextProvider.getInstance().initConnectSourceLatch();

        ConnectionRequestInfo connectionRequestInfo = new ConnectionRequestInfo();
        connectionRequestInfo.setDeviceId(deviceId);
        String name = connectionInfo.getDeviceName();
        connectionRequestInfo.setDeviceName(name);
        connectionRequestInfo.setSelfVivoNickName(connectionInfo.getSelfNickName());
        String connectFrom = "";
        ConnectExtra connectExtra = null;
        if (!TextUtils.isEmpty(connectionInfo.getExtraInfo())) {
            EasyLog.info(TAG, "nfc extra = ", connectionInfo.getExtraInfo());
            try {
                Gson gson = new Gson();
                connectExtra = gson.fromJson(connectionInfo.getExtraInfo(), ConnectExtra.class);
                // A connectType in the extra JSON overrides the listener's default; an empty one
                // keeps "1" or "2".
                if (!TextUtils.isEmpty(connectExtra.getConnectType())) {
                    defaultConnectType = connectExtra.getConnectType();
                }
                connectionRequestInfo.setSameOpenId(connectExtra.isSameOpenId());
                connectFrom = connectExtra.getConnectFrom();
                if (connectExtra.getRemoteVersion() > 0) {
                    // Joins the remote version with the device state padded to four digits; e.g.
                    // version 12 and state 3 give "120003", stored as 120003.
                    int i = Integer.parseInt(connectExtra.getRemoteVersion() + String.format("%04d", connectExtra.getDeviceState()));
                    CastContextProvider.getInstance().setRemoteCastModuleVersion(i);
                }
            } catch (JsonSyntaxException jsonSyntaxException) {
                EasyLog.error(TAG, "ExtraInfo JsonSyntaxException");
            }

        }
        // A QR-code token forces connect type "5" regardless of the extra JSON, and the token is
        // passed to onRefreshToken first.
        if (connectionInfo.getQrCodeToken() != null) {
            castCallbacks.onRefreshToken(connectionInfo.getQrCodeToken());
            connectionRequestInfo.setConnectType("5");
            mP2PManager.setConnectType("5");
        } else {
            connectionRequestInfo.setConnectType(defaultConnectType);
            mP2PManager.setConnectType(defaultConnectType);
        }
        CastSinkManagerImpl.getInstance().setSinkCastP2PCmdCallback();
        ReportManager.getInstance().getReportConnectTimeStatistics().startSinkAgreeCastServiceTime();
        mP2PManager.setConnectFrom(connectFrom);
        EventBusHolder.getInstance().unregister();
        // Marks the request as pending with status 3, which onDisconnected maps to 2018 if the
        // link drops before a result arrives.
        P2PManager.getInstance().setConnectionResultStatus(3);
        // Reads the connect type from the manager's device info, which may differ from the value
        // just set on the request object.
        ReportManager.getInstance().putReceiveConnectionRequest(mP2PManager.getConnectionDeviceInfo().getConnectType(), connectFrom);
        castCallbacks.connectRequest(connectionRequestInfo, new IConnectRequestResult() {
            @Override
            public void accept() {
                ReportManager.getInstance().getReportConnectTimeStatistics().stopSinkAgreeCastServiceTime();
                EasyLog.info(TAG, "accept");
                // The first callback runs when permissions are granted and the second rejects with
                // 1013; the connection is accepted only if the status is still 1 at that moment.
                SinkConnectController.getInstance().requestPermissions(mContext, () -> {
                            if (mP2PManager.getDeviceConnectStatus() == 1) {
                                mP2PManager.acceptConnect(deviceId);
                                P2PCmdManager.getInstance().sendSinkToSourceConnectAccept(deviceId);
                                P2PCmdManager.getInstance().sendRemoteCastModuleVersion(deviceId);
                            }
                            // The callbacks are fetched again instead of reusing the captured
                            // ones, so the small window uses whatever callbacks are configured
                            // when permission is granted.
                            CastCallbacks callbacks = mConfig.getCastCallbacks();
                            if (callbacks != null) {
                                callbacks.onShowSmallWindow();
                                EasyLog.info(TAG, "onShowSmallWindow");
                            }
                        },
                        () -> mP2PManager.rejectConnect(deviceId, 1013));

            }

            @Override
            public void reject() {
                EasyLog.info(TAG, "reject");
                mP2PManager.rejectConnect(deviceId);
                // A plain rejection is also posted as an exception event with code 3, while
                // reject(int) below only passes the code to the manager.
                CastSinkManagerImpl.getInstance().eventBusPostConnectExceptEvent(new ConnectExceptEvent(3, "rejectConnection"));
            }

            @Override
            public void reject(int code) {
                EasyLog.info(TAG, "reject code = " , code);
                mP2PManager.rejectConnect(deviceId, code);
            }
        });
        EasyLog.debug(TAG, "onConnectionInitiated ");
    }

    public void setNfcConnectExtra(NfcConnectExtra nfcConnectExtra) {
            this.nfcConnectExtra = nfcConnectExtra;
    }

    @Override
    public void onNfcTouched(List<NfcTouchedInfo> touchedInfos, @ConnectState int connectState) {
        super.onNfcTouched(touchedInfos, connectState);
        checkAuthorization(aBoolean -> {
            if (aBoolean) {
                setConnectionCallback();
            }
        });
        EasyLog.info(TAG, "onNfcTouched");
        if (touchedInfos == null || touchedInfos.isEmpty()) {
            EasyLog.warn(TAG, "touchedInfos is null or empty");
            return;
        }
        EasyLog.info(TAG, "touchedInfos size = ", touchedInfos.size(), ", connectState = ", connectState);
        // States 500 and 300 are forwarded with no device info and without reading the touch list.
        if (connectState == 500 || connectState == 300) {
            onNfcTouchedCallback(null, connectState, null);
            return;
        }
        NfcTouchedInfo localInfo = null;
        NfcTouchedInfo remoteInfo = null;
        // Null entries are skipped, and a later entry of the same type replaces an earlier one, so
        // the last local and last remote records win.
        for (NfcTouchedInfo touchedInfo : touchedInfos) {
            if (touchedInfo == null) continue;
            if (touchedInfo.getDeviceType() == 0) {
                localInfo = touchedInfo;
            }
            if (touchedInfo.getDeviceType() == 1) {
                remoteInfo = touchedInfo;
            }
        }
        if (remoteInfo != null && localInfo != null) {
            nfcConnectExtra = new NfcConnectExtra();
            nfcConnectExtra.setSceneData(localInfo.getExtra());
            nfcConnectExtra.setDeviceId(localInfo.getDeviceId());
            nfcConnectExtra.setFrontAppPackageName(localInfo.getPackageName());
            EasyLog.debug(TAG, "FrontAppPackageName: ", nfcConnectExtra.getFrontAppPackageName());
            // Touching the device that is already connected switches the screen mode instead of
            // starting a new connection; each check below ends the touch without switching.
            if (P2PManager.getInstance().getDeviceConnectStatus() == 0 &&
                    P2PManager.getInstance().getConnectionDeviceInfo().getDeviceId().equals(localInfo.getDeviceId())) {
                EasyLog.debug(TAG, "onNfcTouched Device Connect status connected.");
                if (null==DisplayService.getInstance().appScreenSwitch||P2PManager.getInstance().getDeviceConnectStatus() !=0){
                    return;
                }
                if (!DisplayService.getInstance().appScreenSwitch.isEnabled()) {
                    EasyLog.debug(TAG, "NFC start display service APP screen switch state is false.");
                    return;
                }
                ServerReadyInfo sourceDeviceInfo = CastSinkManagerImpl.getInstance().getCastSettings().getSourceDeviceInfo();
                if (null == sourceDeviceInfo || sourceDeviceInfo.isNotSupportAppScreen()) {
                    EasyLog.debug(TAG, "source not support app Screen.");
                    return;
                }
                if (!sourceDeviceInfo.isOS20FrameworkSupportState()) {
                    EasyLog.debug(TAG, "source isOS20FrameworkSupportState app Screen.");
                    return;
                }
                if (!DisplayService.getInstance().isCasting) {
                    // When connected but not casting, the user only sees a toast and no switch
                    // happens.
                    ToastUtils.showLongToast(CastContextProvider.getInstance().getContext(), R.string.toast_show_nfc_switch_apps);
                    return;
                }
                // App-screen casting always switches; mirror casting switches only if the touched
                // app is supported, and only whitelist value 1 rewrites the display info.
                if (DisplayInfoManager.getInstance().getDisplayInfo().isAppScreen()) {//当前为app轻投屏
                    DisplayService.getInstance().screenSwitcher.prepareSwitch();
                    DisplayService.getInstance().screenSwitcher.switchScreen(true);
                } else {//当前为镜像投屏
                    if (DisplayInfoManager.getInstance().isSupportAppScreen(localInfo.getPackageName())) {
                        DisplayService.getInstance().screenSwitcher.prepareSwitch();
                        int supportAppScreen = SystemConfigAppWhiteManage.getInstance().getSupportAppScreen(nfcConnectExtra.getFrontAppPackageName());
                        if (1 == supportAppScreen) {
                            EasyLog.info(TAG, "switch to MIRROR SCREEN");
                            DisplayInfo displayInfo = DisplayInfoManager.getInstance().getDisplayInfo();
                            // A full-screen display gets screen type 2, otherwise type 1, before
                            // the touched package is recorded and app-screen mode is cleared.
                            if (displayInfo.isFullScreen()) {
                                displayInfo.setDisplayScreenType(2);
                            } else {
                                displayInfo.setDisplayScreenType(1);
                            }
                            displayInfo.setPackageName(nfcConnectExtra.getFrontAppPackageName());
                            displayInfo.setVirtualDisplayPackageName("");
                            displayInfo.setAppScreen(false);
                            displayInfo.setAppScreenType(1);
                        }
                    }
                }
                Size windowSize = DisplayService.getInstance().getWindowSize();
                // Sends event 120 with the current window size and state to the source after any
                // switch, including one where the display info was left unchanged.
                CastSink.getInstance().sendBinaryEventToSource(
                        new SizeEvent((short) 120,
                                windowSize, DisplayService.getInstance().windowState));
                return;
            }

            boolean sameOpenId = false;
            // Both null ids would compare equal in TextUtils.equals, so the guard keeps sameOpenId
            // false when neither side has an id.
            if (remoteInfo.getOpenId() != null || localInfo.getOpenId() != null) {
                sameOpenId = TextUtils.equals(remoteInfo.getOpenId(), localInfo.getOpenId());
            }
            // The new device record is built only from the local touch record; the remote record
            // contributes only its open id.
            DeviceScanInfo connectDeviceInfo = new DeviceScanInfo();
            connectDeviceInfo.setDeviceId(localInfo.getDeviceId());
            connectDeviceInfo.setDeviceName(localInfo.getDeviceName());
            connectDeviceInfo.setDeviceType(localInfo.getDeviceType());
            connectDeviceInfo.setServiceId(localInfo.getServiceId());
            connectDeviceInfo.setSameOpenId(sameOpenId);
            connectDeviceInfo.setSelfVivoNickName(localInfo.getSelfVivoNickName());
            connectDeviceInfo.setSelfAvatarUrl(localInfo.getSelfAvatarUrl());
            onNfcTouchedCallback(connectDeviceInfo, connectState, null);
        } else {
            EasyLog.warn(TAG, "localInfo or remoteInfo is null");
        }
    }
}
