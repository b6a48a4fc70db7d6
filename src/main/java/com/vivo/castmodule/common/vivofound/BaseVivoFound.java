/*
 * Tracks incoming connections, where another device connects to this one: it listens for
 * device-finder connection events, keeps the shared P2PManager connection record and device status
 * up to date, and forwards results to the CastCallbacks held by the CastConfig. The constructor
 * registers the instance with the BaseDeviceFinder singleton, so events are delivered only from
 * then on. onConnectionInitiated marks the record as incoming. onConnectionResult fills the record
 * and either starts network monitoring (status 0) or reports failure. onDisconnected resets state
 * only for the device in the record. A main-looper handler gives a 32-second no-response timeout
 * that subclasses start and cancel, and that calls the abstract connectTimedOut when it fires.
 */
package com.vivo.castmodule.common.vivofound;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.vivo.castmodule.common.CastCallbacks;
import com.vivo.castmodule.common.CastConfig;
import com.vivo.castmodule.common.ReportManager;
import com.vivo.castmodule.common.p2p.ConnectExtraInfo;
import com.vivo.castmodule.common.p2p.DeviceConnectionInfo;
import com.vivo.castmodule.common.p2p.DeviceScanInfo;
import com.vivo.castmodule.common.p2p.P2PManager;
import com.vivo.castmodule.common.ping.PingManager;
import com.vivo.castmodule.interfaces.CastSdkProxy;
import com.vivo.castmodule.interfaces.ICastAuthorizationCallback;
import com.vivo.castmodule.CastNetworkManager;
import com.vivo.castmodule.NetworkMonitor2;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.connect.ConnectState;
import com.vivo.connect.transfer.DataAmount;
import com.vivo.easy.logger.EasyLog;

import devicefinder.BaseDeviceFinder;

import java.util.concurrent.atomic.AtomicBoolean;

import connect.ConnectionInfo2;
import connect.ConnectionResult;

public abstract class BaseVivoFound extends BaseDeviceFinder.ObdeToEventListener {
    private static final String BASE_TAG = "BaseVivoFound";
    /**
     * Message code posted on mHandler; it is the only code handleMessage acts on.
     */
    private static final int CONNECT_NO_RESPONSE = 17;
    /**
     * Delay in milliseconds (32 s); the same number is also written as the record's status when
     * the timeout fires.
     */
    public static final long NO_RESPONSE_TIMEOUT = 32000L;

    protected Context mContext;
    protected P2PManager mP2PManager;
    protected CastConfig mConfig;

    /**
     * True while no authorization request is pending; a call made while it is false returns at
     * once and never calls its callback.
     */
    private AtomicBoolean isCheckCallback = new AtomicBoolean(true);

    public BaseVivoFound(@NonNull Context context, CastConfig config) {
        mContext = context;
        BaseDeviceFinder.getInstance(mContext).addListener(this);
        mP2PManager = P2PManager.getInstance();
        mConfig = config;
    }

    /**
     * Keeps 0, 201, 233, 2015 and 2016 and maps any other status to 233, e.g. 500 becomes 233
     * while 2016 stays 2016.
     */
    private int updateVerifyConnectStatus(int status) {
        if (status == 0 || status == 201 || status == 233
                || status == 2015 || status == 2016) {
            return status;
        } else {
            return 233;
        }
    }

    /**
     * Forwards the shared record only when it is marked as connected from the other side;
     * otherwise nothing is called.
     */
    public void callbackConnectionResult() {
        CastCallbacks castCallbacks = mConfig.getCastCallbacks();
        if (castCallbacks == null) {
            EasyLog.warn(BASE_TAG, "castCallbacks is null");
            return;
        }
        DeviceConnectionInfo deviceConnectionInfo = mP2PManager.getConnectionDeviceInfo();
        if (deviceConnectionInfo != null && deviceConnectionInfo.isConnectedFromOther()) {
            castCallbacks.onConnectionResult(deviceConnectionInfo);
        } else {
            EasyLog.warn(BASE_TAG, "castCallbacks is ignore");
        }

    }

    protected void checkAuthorization(@Nullable ICastAuthorizationCallback callback) {
        if (!isCheckCallback.get()) {
            EasyLog.warn(BASE_TAG, "authorize checking");
            return;
        }
        // Cleared before the request and restored in the result callback, so repeated calls while
        // a check is pending are dropped.
        isCheckCallback.set(false);

        P2PManager.getInstance().checkAppAuthorization(new ICastAuthorizationCallback() {
            @Override
            public void onResult(boolean hasAuthorization) {
                isCheckCallback.set(true);
                if (callback != null) {
                    callback.onResult(hasAuthorization);
                }
            }
        });
    }

    public boolean isDisconnectOnCloseNormal() {
        return P2PManager.getInstance().isDisconnectOnCloseBtn();
    }

    @Override
    public void onConnectionInitiated(String deviceId, ConnectionInfo2 connectionInfo) {
        super.onConnectionInitiated(deviceId, connectionInfo);
        // Records for connect-time statistics that the remote side started this connection.
        ReportManager.getInstance().getReportConnectTimeStatistics().setLocalInitiateConnect(false);

        mP2PManager.getConnectionDeviceInfo().setConnectedFromOther(true);
        mP2PManager.getConnectionDeviceInfo().setDeviceId(deviceId);
        // Status 1 is set once the incoming record is marked, before any result arrives.
        mP2PManager.setDeviceStatus(1);
        EasyLog.infoJoin(BASE_TAG, "onConnectionInitiated dd:", deviceId);
    }

    @Override
    public void onConnectionResult(String deviceId, ConnectionResult result) {
        super.onConnectionResult(deviceId, result);
        if (result == null) {
            EasyLog.warn(BASE_TAG, "ConnectionResult is null");
            return;
        }
        // While the status is 0 (set on a successful result below), a result for a different
        // device is ignored so it cannot overwrite the current connection; a null stored id skips
        // this check.
        if (mP2PManager.getConnectionDeviceInfo().getDeviceId() != null &&
                !mP2PManager.getConnectionDeviceInfo().getDeviceId().equals(result.getDeviceId()) &&
                mP2PManager.getDeviceConnectStatus() == 0) {
            EasyLog.info(BASE_TAG, "onConnectionResult deviceId  is not equal ,so ignore");
            return;
        }
        EasyLog.info(BASE_TAG, "onConnectionResult:"
                + ", status:" + result.getStatus());
        mP2PManager.setConnectionResultStatus(result.getStatus());
        DeviceConnectionInfo deviceConnectionInfo = mP2PManager.getConnectionDeviceInfo();
        deviceConnectionInfo.setDeviceId(deviceId);
        deviceConnectionInfo.setStatus(result.getStatus());
        deviceConnectionInfo.setServiceId(P2PManager.SERVICE_ID);
        deviceConnectionInfo.setDeviceName(result.getDeviceName());
        deviceConnectionInfo.setSelfVivoNickName(result.getSelfNickName());
        deviceConnectionInfo.setSelfAvatarUrl(result.getSelfAvatarUrl());
        deviceConnectionInfo.setSameOpenId(result.isSameOpenId());
        deviceConnectionInfo.setRemoteIpAddress(result.getRemoteIp());
        deviceConnectionInfo.setConnectedFromOther(true);

        // The avatar is cleared when the open id differs so a value from an earlier connection
        // does not remain.
        if (result.isSameOpenId()) {
            deviceConnectionInfo.setVivoAvatarUrl(result.getSelfAvatarUrl());
        } else {
            deviceConnectionInfo.setVivoAvatarUrl(null);
        }
        EasyLog.infoJoin(BASE_TAG, "onConnectionResult"
                , " ,SelfAvatarUrl = ", deviceConnectionInfo.getSelfAvatarUrl()
                , ", isSameOpenId = ", result.isSameOpenId()
                , ", deviceName = ", result.getDeviceName());
        if (result.getStatus() == 0) {
            mP2PManager.updateDeviceName(deviceId, result);
            String extraInfo = result.getExtraInfo();
            EasyLog.info(BASE_TAG, "extraInfo : " + extraInfo);
            // Gson parses the JSON into ConnectExtraInfo, and its frequency becomes the monitor
            // interval before startMonitor is called below.
            if (!TextUtils.isEmpty(extraInfo)) {
                Gson gson = new Gson();
                ConnectExtraInfo connectExtraInfo = gson.fromJson(extraInfo, ConnectExtraInfo.class);
                CastNetworkManager.getInstance().setMonitorInterval(connectExtraInfo.getFrequency());
            }
            // 开启网络质量监控
            CastNetworkManager.getInstance().startMonitor((NetworkMonitor2.NetworkListener) null);
            ReportManager.getInstance().getReportConnectTimeStatistics().setVideoRendering(false);
            ReportManager.getInstance().setBaseConnState(true);

            // Status 0 and the global flag mark this device as connected by another one; the
            // remote IP is handed to PingManager.
            mP2PManager.setDeviceStatus(0);
            GlobalSettings.deviceBeConnectedByOther = true;
            PingManager.getInstance().setIp(result.getRemoteIp());
        } else {
            // On failure the status is normalized before callbacks see it.
            CastCallbacks castCallbacks = mConfig.getCastCallbacks();
            if (castCallbacks != null) {
                deviceConnectionInfo.setStatus(updateVerifyConnectStatus(deviceConnectionInfo.getStatus()));
                castCallbacks.onConnectionResult(deviceConnectionInfo);
                // The status check still sees the value from before this failure, because status 2
                // is set only afterwards; with 0 and status 2015 or 2016, a disconnect is also
                // reported.
                if (mP2PManager.getDeviceConnectStatus() == 0 && (deviceConnectionInfo.getStatus() == 2015 || deviceConnectionInfo.getStatus() == 2016)) {
                    castCallbacks.onDisconnected(deviceId);
                }
            }
            mP2PManager.setDeviceStatus(2);
            EasyLog.info(BASE_TAG, "connect failure");
            // Releases the cast context and reports the failure status for statistics.
            CastContextProvider.getInstance().release();
            ReportManager.getInstance().putConnectDeviceFail(result.getStatus());
        }
    }

    @Override
    public void onDisconnected(@NonNull String deviceId, @DataAmount int type) {
        super.onDisconnected(deviceId, type);

        // TextUtils.equals treats two nulls as equal, so a null id matches a record with no id.
        if (!TextUtils.equals(deviceId, P2PManager.getInstance().getConnectionDeviceInfo().getDeviceId())) {
            EasyLog.info(BASE_TAG, "onDisconnected dd not equals so return");
            return;
        }

        // Status and monitoring are reset before the null-callback check, but the global flag is
        // reset only when callbacks exist, since the method returns early otherwise.
        mP2PManager.setDeviceStatus(2);
        CastNetworkManager.getInstance().stopMonitor();
        CastCallbacks castCallbacks = mConfig.getCastCallbacks();
        if (castCallbacks == null) {
            EasyLog.warn(BASE_TAG, "castCallbacks is null");
            return;
        }
        castCallbacks.onDisconnected(deviceId);
        GlobalSettings.deviceBeConnectedByOther = false;
    }

    protected void onNfcTouchedCallback(DeviceScanInfo deviceScanInfo, @ConnectState int status, CastSdkProxy serviceSdkProxy) {
        if (deviceScanInfo != null) {
            // The open-id flag is stored even when there are no callbacks, whereas the timing
            // below starts only when callbacks exist.
            P2PManager.getInstance().setSameOpenId(deviceScanInfo.isSameOpenId());
        }

        CastCallbacks castCallbacks = mConfig.getCastCallbacks();
        if (castCallbacks == null) {
            EasyLog.warn(BASE_TAG, "castCallbacks is null");
            return;
        }
        // 开始上报
        ReportManager.getInstance().getReportConnectTimeStatistics().startSourceAgreeCastServiceTime();

        castCallbacks.onNfcTouched(deviceScanInfo, status, serviceSdkProxy);
    }

    public void removeConnectTimedOutMsg() {
        if (mHandler.hasMessages(CONNECT_NO_RESPONSE)) {
            EasyLog.debug(BASE_TAG, "remove msg CONNECT_NO_RESPONSE.");
            mHandler.removeMessages(CONNECT_NO_RESPONSE);
        }
    }

    /**
     * Removing any pending message first keeps one timeout queued and restarts the 32 s count on
     * each call.
     */
    public void sendConnectTimedOutMsg() {
        EasyLog.debug(BASE_TAG, "send msg start timing CONNECT_NO_RESPONSE.");
        if (mHandler.hasMessages(CONNECT_NO_RESPONSE)) {
            mHandler.removeMessages(CONNECT_NO_RESPONSE);
        }
        mHandler.sendEmptyMessageDelayed(CONNECT_NO_RESPONSE, NO_RESPONSE_TIMEOUT);
    }

    public abstract void connectTimedOut(long time);

    /**
     * Bound to the main looper, so the timeout handling runs on the main thread whatever thread
     * scheduled it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CONNECT_NO_RESPONSE:
                    mP2PManager.setDeviceStatus(2);
                    // P2PManager's own pending message 22 is dropped so it does not run after the
                    // timeout has been reported.
                    if (mP2PManager.mHandler.hasMessages(22)) {
                        mP2PManager.mHandler.removeMessages(22);
                    }

                    connectTimedOut(NO_RESPONSE_TIMEOUT);
                    // Logs 32000 / 1000 = 32 followed by the text.
                    EasyLog.warnJoin(BASE_TAG, NO_RESPONSE_TIMEOUT/1000L , "s timeout no response");
                    mP2PManager.getConnectionDeviceInfo().setStatus(32000);
                    CastCallbacks castCallbacks = mConfig.getCastCallbacks();
                    // onDisconnected is reported only when the record holds a device id; otherwise
                    // the timeout produces no callback.
                    if (castCallbacks != null &&
                            mP2PManager.getConnectionDeviceInfo() != null
                            && mP2PManager.getConnectionDeviceInfo().getDeviceId() != null) {
                        castCallbacks.onDisconnected(mP2PManager.getConnectionDeviceInfo().getDeviceId());
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
