/*
 * Drives the phone (source) side of a screen-cast connection. It answers incoming connection
 * requests, connection results, disconnects and NFC touches that the base class passes in. An
 * incoming request is gated by the mirror-service and control-sharing checks. It is then handed to
 * the host's CastCallbacks, and an acceptance sends the show-window command to the sink.
 * onConnectionResult resends that command if it was not confirmed, cancels the connect timeout
 * and, on success, reports the source as connected. P2PManager state is shared across these
 * handlers: the device status, the actively-disconnect flag, the disconnectComplete flag and the
 * stored connection device.
 */
package com.vivo.castmodule.common.vivofound;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.vivo.castmodule.CastStateHandler;
import com.vivo.castmodule.CastSourceUtils;
import com.vivo.castmodule.common.CastCallbacks;
import com.vivo.castmodule.common.CastConfig;
import com.vivo.castmodule.common.NotificationBroadcastReceiver;
import com.vivo.castmodule.common.ReportManager;
import com.vivo.castmodule.common.eventflow.EventFlow;
import com.vivo.castmodule.common.gson.ConnectExtra;
import com.vivo.castmodule.common.p2p.ConnectionRequestInfo;
import com.vivo.castmodule.common.p2p.DeviceScanInfo;
import com.vivo.castmodule.common.p2p.P2PCmdManager;
import com.vivo.castmodule.common.p2p.P2PManager;
import com.vivo.castmodule.common.utils.CastUtils;
import com.vivo.castmodule.common.utils.NetworkUtils;
import com.vivo.castmodule.interfaces.CastSdkProxy;
import com.vivo.castmodule.interfaces.IConnectRequestResult;
import com.vivo.castmodule.interfaces.impl.AnyWhereControlCallbackImpl;
import com.vivo.castmodule.interfaces.impl.CastSourceManagerImpl;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.obvezo.nfc.NfcTouchedInfo;
import com.vivo.connect.ConnectState;
import com.vivo.connect.transfer.DataAmount;
import com.vivo.connect.transfer.Payload;
import com.vivo.easy.logger.EasyLog;

import eventbus.EventBusHolder;

import java.nio.charset.StandardCharsets;
import java.util.List;

import connect.ConnectManager;
import connect.ConnectionInfo2;
import connect.ConnectionResult;

import tasks.CompletableTask;
import tasks.TaskCompleteListener;

public class SourceVivoFound extends BaseVivoFound {
    private static final String TAG = "SourceVivoFound";
    /**
     * Becomes true only when the completion listener in sendToSinkShowWindow sees a successful
     * send. It is reset before each send and before each user prompt, so onConnectionResult can
     * tell whether the command must be resent.
     */
    private boolean isSendShowWindowMsgSuccessful = false;

    public SourceVivoFound(@NonNull Context context, CastConfig config) {
        super(context, config);
        EasyLog.info(TAG, "SourceVivoFound init");
    }


    /**
     * Passes the Bluetooth on/off request to the connect library's scene sync, the same call the
     * NFC state-600 proxy makes in onNfcTouched.
     */
    public void bluetoothStatus(boolean openStatus) {
        EasyLog.infoArgs(TAG, "bluetoothStatus isOpen:", openStatus);
        ConnectManager.getSceneSync(mContext).onSceneSync(openStatus);
    }

    /**
     * Marks the device with status 2 and reports the failure with the timeout divided by 100 as an
     * int, so a timeout of 3000 is reported as 30.
     */
    @Override
    public void connectTimedOut(long connectTimeout) {
        mP2PManager.setDeviceStatus(2);
        ReportManager.getInstance().putConnectDeviceFail((int)(connectTimeout / 100));
    }

    /**
     * Shared teardown for a lost connection; eventCode is only used for the failure report at the
     * end.
     */
    public void disconnected(String endpointId, @DataAmount int reason, int eventCode) {
        // A device already at status 2 that is not being disconnected on purpose has nothing left
        // to tear down, so the rest is skipped.
        if (mP2PManager.getDeviceConnectStatus() == 2 && !mP2PManager.isActivelyDisconnect()) {
            EasyLog.debug(TAG, "onDisconnected getDeviceConnectStatus is STATUS_FREE && isActivelyDisconnect.");
            return;
        }
        mP2PManager.setActivelyDisconnect(false);
        // Calls super.onDisconnected rather than this.onDisconnected, because this class's
        // override calls back into this method and would recurse.
        super.onDisconnected(endpointId, reason);
        // Disconnects from any endpoint other than the stored connection device stop here, after
        // the base class has seen them but before any cast state is torn down.
        if (!TextUtils.equals(endpointId, P2PManager.getInstance().getConnectionDeviceInfo().getDeviceId())) {
            EasyLog.info(TAG, "onDisconnected dd not equals so return");
            return;
        }
        EasyLog.infoArgs(TAG, "onDisconnected dd = ", endpointId);
        P2PManager.getInstance().disconnectComplete.set(true);
        CastSource.getInstance().deInit();
        NotificationBroadcastReceiver.deInitNotificationManager(mContext);
        // With Bluetooth or Wi-Fi off, the close-button flag is cleared, so the disconnected
        // notification below is always shown in that case.
        if (!NetworkUtils.isBluetoothEnabled(mContext) || !NetworkUtils.isWifiEnabled(mContext)) {
            P2PManager.getInstance().setDisconnectOnCloseBtn(false);
        }
        if (!P2PManager.getInstance().isDisconnectOnCloseBtn()) {
            CastSourceUtils.showDisconnectedNotification(mContext, 60);
        }
        ReportManager.getInstance().putStatisticsScreenProjection();
        ReportManager.getInstance().putReceiveConnectionRequestFail(eventCode);
    }

    @Override
    public void onConnectionInitiated(String endpointId, ConnectionInfo2 connectionInfo) {
        // Clears the actively-disconnect flag first, so a new request is never treated as part of
        // an earlier disconnect by the user.
        mP2PManager.setActivelyDisconnect(false);
        if (mP2PManager.getDeviceConnectStatus() == 0) {
            mP2PManager.rejectConnect(endpointId, 2017);
            EasyLog.warn(TAG, "this device status connect");
            return;
        }
        super.onConnectionInitiated(endpointId, connectionInfo);
        mP2PManager.setPreConnectDevice(endpointId);
        CastCallbacks castCallbacks = mConfig.getCastCallbacks();

        boolean isMirrorServiceOn = CastUtils.isMirrorServiceOn(CastContextProvider.getInstance().getContext());
        // When the mirror service is off, the host shows a dialog and this request goes no further
        // here. The dialog's callback can only reject, with the error code it supplies.
        if (castCallbacks != null && !isMirrorServiceOn) {
            EasyLog.debug(TAG, "onMirrorServiceDialog ");
            String reason = "1";
            castCallbacks.onMirrorServiceDialog(reason, errorCode -> mP2PManager.rejectConnect(endpointId, errorCode));
            EasyLog.info(TAG, "onMirrorServiceDialog, so return");
            return;
        } else {
            EasyLog.info(TAG, "mirrorServiceOn is ture ,so connect continue");
        }

        boolean upnpStandardMirrorServiceOn = CastUtils.isAnyWhereControlSharing(CastContextProvider.getInstance().getContext());
        // The same gate applies while control sharing is active: the dialog's reject(code) is
        // wired to rejectConnect, and the method returns.
        if (castCallbacks != null && upnpStandardMirrorServiceOn) {
            EasyLog.debug(TAG, "onShowAnyWhereControlDialog ");
            castCallbacks.onNoticeUpnpShowDialog(1, new AnyWhereControlCallbackImpl() {
                @Override
                public void reject(int code) {
                    mP2PManager.rejectConnect(endpointId, code);
                }
            });
            EasyLog.info(TAG, "onShowAnyWhereControlDialog, so return");
            return;
        } else {
            EasyLog.info(TAG, "anywhere_control_sharing is true ,so connect continue");
        }

        // With no callbacks registered, the request is only logged. It is neither accepted nor
        // rejected here, and no timeout message is sent.
        if (castCallbacks == null) {
            EasyLog.warn(TAG, "castCallbacks is null");
        } else {
            CastContextProvider.getInstance().release();
            ReportManager.getInstance().getReportConnectTimeStatistics().startSourceAgreeConnectTime();
            // disconnectComplete is set true before the prompt. onConnectionResult later reads it,
            // and a false value there means the connection was dropped in the meantime.
            P2PManager.getInstance().disconnectComplete.set(true);
            ConnectionRequestInfo connectionRequestInfo = new ConnectionRequestInfo();
            connectionRequestInfo.setDeviceId(endpointId);
            connectionRequestInfo.setDeviceName(connectionInfo.getDeviceName());
            connectionRequestInfo.setSelfVivoNickName(connectionInfo.getSelfNickName());
            // connectType defaults to "1" and connectFrom to empty. Extra info, when present, is
            // parsed as JSON by Gson. A non-empty connect type replaces the default, while
            // connectFrom is taken as given, even if null.
            String connectType = "1";
            String connectFrom = "";
            if (!TextUtils.isEmpty(connectionInfo.getExtraInfo())) {
                Gson gson = new Gson();
                ConnectExtra connectExtra = gson.fromJson(connectionInfo.getExtraInfo(), ConnectExtra.class);
                if (!TextUtils.isEmpty(connectExtra.getConnectType())) {
                    connectType = connectExtra.getConnectType();
                }
                connectFrom = connectExtra.getConnectFrom();
            }
            connectionRequestInfo.setConnectType(connectType);
            mP2PManager.setConnectType(connectType);
            mP2PManager.setConnectFrom(connectFrom);
            CastSourceManagerImpl.getInstance().setSourceCastP2PCmdCallback();
            EventBusHolder.getInstance().onConnectionRequest();
            P2PManager.getInstance().setConnectionResultStatus(3);

            ReportManager.getInstance().putReceiveConnectionRequest(mP2PManager.getConnectionDeviceInfo().getConnectType(), connectFrom);
            // Resets the show-window flag before the prompt, so a confirmation left from an
            // earlier connection cannot stop the resend in onConnectionResult.
            isSendShowWindowMsgSuccessful = false;

            castCallbacks.connectRequest(connectionRequestInfo, new IConnectRequestResult() {
                @Override
                public void accept() {
                    ReportManager.getInstance().getReportConnectTimeStatistics().stopSourceAgreeConnectTime();
                    CastSource.getInstance().setTaskMoveAppInfo(null);
                    mP2PManager.acceptConnect(endpointId);
                    sendToSinkShowWindow(endpointId);
                    ReportManager.getInstance().putConnectDeviceSuccess();
                }

                @Override
                public void reject() {
                    mP2PManager.rejectConnect(endpointId);
                }

                @Override
                public void reject(int errorCode) {
                    EasyLog.infoArgs(TAG, "reject code = ", errorCode);
                    mP2PManager.rejectConnect(endpointId, errorCode);
                }
            });
            // Arms the connect timeout once the prompt has been handed off.
            // removeConnectTimedOutMsg in onConnectionResult cancels it.
            sendConnectTimedOutMsg();
        }
    }

    @Override
    public void onConnectionResult(String endpointId, ConnectionResult result) {
        // The flag is set asynchronously by the send's completion listener. A send still in flight
        // therefore also reads false here, and the command is sent a second time.
        if (result.getStatus() == 0 && !isSendShowWindowMsgSuccessful){
            EasyLog.debug(TAG, "Resend the message sendSinkShowWindow.");
            sendToSinkShowWindow(endpointId);
        }
        super.onConnectionResult(endpointId, result);
        mP2PManager.setActivelyDisconnect(false);
        removeConnectTimedOutMsg();
        // Ignores a result for a different device while a stored device id exists and the device
        // is at status 0. This runs after the timeout has already been removed.
        if (mP2PManager.getConnectionDeviceInfo().getDeviceId() != null && !mP2PManager.getConnectionDeviceInfo().getDeviceId().equals(result.getDeviceId())
                && mP2PManager.getDeviceConnectStatus() == 0) {
            EasyLog.info(TAG, "onConnectionResult deviceId  is not equal ,so ignore");
            return;
        }

        // The success handling runs inside the Runnable given to EventFlow.newFlow(1) and started
        // there, not inline in this callback.
        EventFlow.newFlow(1).then(new Runnable() {
            @Override
            public void run() {
                if (result.getStatus() == 0) {
                    if (P2PManager.getInstance().disconnectComplete.get()) {
                        DeviceScanInfo deviceScanInfo = mP2PManager.getConnectionDeviceInfo();
                        // A connection device with an empty name gets a fixed default name before
                        // the connected state is reported.
                        if (TextUtils.isEmpty(deviceScanInfo.getDeviceName())) {
                            deviceScanInfo.setDeviceName("vivo Pad");
                        }
                        P2PManager.getInstance().setDisconnectOnCloseBtn(false);
                        CastStateHandler.onSourceConnected(mContext);
                    } else {
                        // The sink went away before the connection completed, so drop it
                        P2PManager.getInstance().disconnectComplete.set(true);
                        CastSourceManagerImpl.getInstance().disconnect(P2PManager.getInstance().getConnectionDeviceInfo().getDeviceId(), 2034);
                        EasyLog.warn(TAG, "Sink has been closed when source connect success");
                    }
                }
            }
        }).start();
    }

    @Override
    public void onDisconnected(@NonNull String endpointId, @DataAmount int reason) {
        int connectionResultStatus = P2PManager.getInstance().getConnectionResultStatus();
        int eventCode = connectionResultStatus <= 3 ? 2018 : connectionResultStatus;
        disconnected(endpointId, reason, eventCode);
    }

    @Override
    public void onNfcTouched(List<NfcTouchedInfo> infoList, @ConnectState int state) {
        super.onNfcTouched(infoList, state);
        EasyLog.info(TAG, "onNfcTouched");
        if (infoList == null || infoList.isEmpty()) {
            EasyLog.warn(TAG, "touchedInfos is null or empty");
            return;
        }
        EasyLog.infoArgs(TAG, "touchedInfos size = ", infoList.size(), ", connectState = ", state);
        // For state 600 the callback gets a proxy whose localBTHandle also drives the connect
        // library's scene sync with the requested on/off value.
        if (state == 600) {
            onNfcTouchedCallback(null, state, new CastSdkProxy() {
                @Override
                public void localBTHandle(boolean isStart) {
                    super.localBTHandle(isStart);
                    EasyLog.infoArgs(TAG, "localBTHandle isNeedOpen:",  isStart);
                    ConnectManager.getSceneSync(mContext).onSceneSync(isStart);
                }
            });
            return;
        } else if (state == 500 || state == 300) {
            onNfcTouchedCallback(null, state, null);
            return;
        }

        NfcTouchedInfo localInfo = null;
        NfcTouchedInfo remoteInfo = null;
        // Entries of type 0 are taken as the local device and type 1 as the remote device. A later
        // entry of the same type overwrites an earlier one, and other types and nulls are ignored.
        for (NfcTouchedInfo touchedInfo : infoList) {
            if (touchedInfo == null) {
                continue;
            }
            if (0 == touchedInfo.getDeviceType()) {
                localInfo = touchedInfo;
            }

            if (1 == touchedInfo.getDeviceType()) {
                remoteInfo = touchedInfo;
            }
        }

        if (localInfo == null || remoteInfo == null) {
            EasyLog.warn(TAG, "localInfo or remoteInfo is null");
            return;
        }

        // 设置APP传过来的包名
        CastSource.getInstance().setNfcAppScreenPackageName(localInfo.getPackageName());

        // At device status 0, each failed capability check shows the screen toast. Up to three
        // toasts can result from one touch.
        if (P2PManager.getInstance().getDeviceConnectStatus() == 0) {
            if (!GlobalSettings.isSupportBackgroundScreenPhone()) {
                EasyLog.debug(TAG, "source not support app Screen.");
                CastSource.getInstance().onScreenToastShow();
            }
            if (!GlobalSettings.getOS20FrameworkSupportState()) {
                EasyLog.debug(TAG, "source getOS20FrameworkSupportState app Screen.");
                CastSource.getInstance().onScreenToastShow();
            }

            if (!CastContextProvider.getInstance().isAdaptPadOS2()) {
                EasyLog.debug(TAG, "sink isAdaptPadOS2 isAdaptPadOS2 is false.");
                CastSource.getInstance().onScreenToastShow();
            }
        }

        boolean sameOpenId = false;
        // sameOpenId stays false when both open ids are null and is true only when they are equal.
        // For example, local "a" with remote null gives false.
        if (localInfo.getOpenId() != null || remoteInfo.getOpenId() != null) {
            sameOpenId = TextUtils.equals(localInfo.getOpenId(), remoteInfo.getOpenId());
        }
        // The scan info is built only from the remote entry. The local entry contributes only the
        // package name and the open-id comparison.
        DeviceScanInfo scanInfo = new DeviceScanInfo();
        scanInfo.setDeviceId(remoteInfo.getDeviceId());
        scanInfo.setDeviceName(remoteInfo.getDeviceName());
        scanInfo.setDeviceType(remoteInfo.getDeviceType());
        scanInfo.setServiceId(remoteInfo.getServiceId());
        scanInfo.setSameOpenId(sameOpenId);
        scanInfo.setSelfVivoNickName(remoteInfo.getSelfVivoNickName());
        scanInfo.setSelfAvatarUrl(remoteInfo.getSelfAvatarUrl());
        onNfcTouchedCallback(scanInfo, state, null);
    }

    @Override
    public void onNfcTouchedSecondCallback(List<NfcTouchedInfo> touchedInfos, int connectState) {
        super.onNfcTouchedSecondCallback(touchedInfos, connectState);
        EasyLog.info(TAG, "onNfcTouchedSecondCallback");
        if (touchedInfos == null || touchedInfos.isEmpty()) {
            EasyLog.warn(TAG, "touchedInfos is null or empty");
            return;
        } else {
            EasyLog.infoArgs(TAG, "touchedInfos size = ", touchedInfos.size(), ", connectState = ", connectState);
        }

        NfcTouchedInfo localInfo = null;
        NfcTouchedInfo remoteInfo = null;
        for (NfcTouchedInfo touchedInfo : touchedInfos) {
            if (touchedInfo == null) {
                continue;
            }
            if (0 == touchedInfo.getDeviceType()) {
                localInfo = touchedInfo;
            }

            if (1 == touchedInfo.getDeviceType()) {
                remoteInfo = touchedInfo;
            }
        }

        if (localInfo == null || remoteInfo == null) {
            EasyLog.warn(TAG, "localInfo or remoteInfo is null");
            return;
        }
        // Only the local entry's extra is logged; nothing here reads it further.
        EasyLog.infoArgs(TAG, "localInfo extra = ", localInfo.getExtra());
        boolean sameOpenId = false;
        if (localInfo.getOpenId() != null || remoteInfo.getOpenId() != null) {
            sameOpenId = TextUtils.equals(localInfo.getOpenId(), remoteInfo.getOpenId());
        }
        DeviceScanInfo scanInfo = new DeviceScanInfo();
        scanInfo.setDeviceId(remoteInfo.getDeviceId());
        scanInfo.setDeviceName(remoteInfo.getDeviceName());
        scanInfo.setDeviceType(remoteInfo.getDeviceType());
        scanInfo.setServiceId(remoteInfo.getServiceId());
        scanInfo.setSameOpenId(sameOpenId);
        scanInfo.setSelfVivoNickName(remoteInfo.getSelfVivoNickName());
        scanInfo.setSelfAvatarUrl(remoteInfo.getSelfAvatarUrl());

        CastCallbacks castCallbacks = mConfig.getCastCallbacks();
        if (castCallbacks != null) {
            castCallbacks.connectNfc(scanInfo);
        } else {
            EasyLog.warn(TAG, "castCallbacks is null");
        }
    }

    /**
     * Sends the show-window-ready command to endpoint dd as a UTF-8 payload on
     * P2PManager.SERVICE_ID. The result is recorded in the flag by the completion listener.
     */
    public void sendToSinkShowWindow(String dd) {
        // The flag is cleared before the empty-id check, so an empty dd leaves it false and
        // onConnectionResult will try again.
        isSendShowWindowMsgSuccessful = false;

        String cmdMsg = P2PCmdManager.P2P_CMD_SINK_SHOW_WINDOW_READY;
        if (TextUtils.isEmpty(dd)) {
            EasyLog.warn(TAG, "sendBytes dd is null");
            return;
        }
        EasyLog.warnArgs(TAG, "sendBytes text ", cmdMsg);
        Payload payload = Payload.create(cmdMsg.getBytes(StandardCharsets.UTF_8));
        ConnectManager.getConnectionClient(mContext).sendPayload(dd, P2PManager.SERVICE_ID, payload, 0).addOnCompleteListener(new TaskCompleteListener<Void>() {

            @Override
            public void onComplete(@NonNull CompletableTask<Void> voidCompletableTask) {
                // Runs when the send task completes, after this method has already returned. A
                // failure leaves the flag false so the next successful connection result resends.
                if (voidCompletableTask.isSuccessful()) {
                    EasyLog.info(TAG, "sendBytes success");
                    isSendShowWindowMsgSuccessful = true;
                } else {
                    EasyLog.warn(TAG, "sendBytes failed");
                    isSendShowWindowMsgSuccessful = false;
                }
            }
        });
    }
}
