/*
 * Keeps one reconnect attempt to the source device last recorded by P2PManager, delegating the
 * connection to CastSinkManagerImpl with a shared callback. reconnect2 clears the outcome flags,
 * builds ConnectParameters and starts the reconnect. The callback sets the flags on success. On
 * code 201 with a handler present, it resets device status, posts message 103 and releases. Other
 * failures mark the attempt done and, if a view is set, ask DisplayService for message 114 and
 * show a failure toast. release drops the handler and, when a view is set, the view, success flag
 * and callback registration.
 */
package com.vivo.castmodule;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.vivo.castmodule.common.ReportManager;
import com.vivo.castmodule.common.p2p.ConnectParameters;
import com.vivo.castmodule.common.p2p.DeviceConnectionInfo;
import com.vivo.castmodule.common.p2p.DeviceScanInfo;
import com.vivo.castmodule.common.p2p.P2PCmdManager;
import com.vivo.castmodule.common.p2p.P2PManager;
import com.vivo.castmodule.common.utils.ToastUtils;
import com.vivo.castmodule.interfaces.ICastConnectCallback;
import com.vivo.castmodule.interfaces.impl.CastSinkManagerImpl;
import com.vivo.castmodule.sink.DisplayService;
import com.vivo.easy.logger.EasyLog;

public class ReconnectHandle {
    private static final String TAG = "CastSinkReconnectHandle";
    /**
     * True only after onConnectSuccess; cleared by each reconnect2 attempt and by release when a
     * view is set.
     */
    private boolean reconnectSuccess = false;
    /**
     * Set true when an attempt ends in success or in a failure other than the handled 201 case.
     */
    private boolean reconnectDone = false;
    private LinearLayout reconnectView;
    private int viewType;
    private Handler handler = null;
    /**
     * One callback instance is reused for every attempt, so removeConnectCallback in release
     * unregisters the same object that reconnect2 passed in.
     */
    private ICastConnectCallback connectCallback = new ICastConnectCallback() {
        @Override
        public void onConnectFail(int errorCode, String message) {
            ReportManager.getInstance().getReportKeyNodeLog().saveCommonKeyNodeLog("CastSinkReconnectHandle_error",message);
            EasyLog.debug(TAG, "onConnectFail errorCode:", errorCode, ", msg:", message);
            // Code 201 only takes this path when a handler is present; with a null handler it
            // falls to the generic failure branch.
            if (errorCode == 201 && handler != null) {
                EasyLog.info(TAG, "CAST_ALREADY_CONNECTED_CODE");
                P2PManager.getInstance().setDeviceStatus(0);
                handler.removeMessages(103);
                handler.sendEmptyMessage(103);
                // The message is posted before release runs, because release clears the handler
                // this branch uses.
                release();
            } else {
                reconnectDone = true;
                // Without a reconnect view no message 114 is sent and no toast is shown; the
                // failure is only recorded in reconnectDone.
                if (reconnectView != null) {
                    if (DisplayService.s() != null) {
                        DisplayService.s().t().sendEmptyMessage(114);
                    }
                    ToastUtils.showLongToast(reconnectView.getContext(), R.string.vivo_reconnect_failure);
                }
            }
        }

        @Override
        public void onConnectSuccess(DeviceConnectionInfo deviceInfo) {
            EasyLog.info(TAG, "onConnectSuccess");
            reconnectSuccess = true;
            P2PCmdManager.getInstance().sendToSourceSinkReconnectSuccess();
            reconnectDone = true;
        }

        @Override
        public void onDisconnect(String message) {
            EasyLog.info(TAG, "onDisconnect");
        }
    };

    private ReconnectHandle() {
    }

    public static ReconnectHandle getInstance() {
        return ReconnectHandleHolder.INSTANCE;
    }

    /**
     * The handler is always cleared, but the view, success flag and callback registration are
     * cleared only when a view was set; with no view the callback stays registered.
     */
    public void release() {
        EasyLog.info(TAG, "release");
        handler = null;
        if (reconnectView == null) {
            EasyLog.info(TAG, "mReconnectView is null");
            return;
        }
        reconnectView = null;
        reconnectSuccess = false;
        CastSinkManagerImpl.getInstance().removeConnectCallback(connectCallback);
    }

    public boolean isReconnectSuccess() {
        return reconnectSuccess;
    }

    /**
     * Stores handler2 first so a 201 failure can post to it. For example, an empty device id fails
     * at once with code 1010 through the same callback, which takes the generic failure branch,
     * before the flags are reset.
     */
    public void reconnect2(Handler handler2) {
        handler = handler2;
        DeviceScanInfo deviceScanInfo = P2PManager.getInstance().getConnectionDeviceInfo();
        if (TextUtils.isEmpty(deviceScanInfo.getDeviceId())) {
            EasyLog.warn(TAG, "dd is empty");
            connectCallback.onConnectFail(1010, "dd is empty");
            return;
        }
        reconnectSuccess = false;
        reconnectDone = false;
        EasyLog.debug(TAG, "isReconnectSuccess : ", false);
        ConnectParameters parameters = new ConnectParameters();
        parameters.setDeviceId(deviceScanInfo.getDeviceId());
        // Both branches leave the service id equal to P2PManager.SERVICE_ID; the branch only logs
        // a device id that differs.
        if (!TextUtils.equals(P2PManager.SERVICE_ID, deviceScanInfo.getServiceId())) {
            EasyLog.debug(TAG, "device serviceId:", deviceScanInfo.getServiceId());
            parameters.setServiceId(P2PManager.SERVICE_ID);
        } else {
            parameters.setServiceId(deviceScanInfo.getServiceId());
        }
        parameters.setDeviceName(deviceScanInfo.getDeviceName());
        parameters.setConnectType("1");
        // Reporting is marked as a reconnection before the attempt starts, so anything logged
        // during the attempt is already flagged.
        ReportManager.getInstance().setReconnection(true);
        CastSinkManagerImpl.getInstance().reconnect(parameters, connectCallback);
    }

    /**
     * Must be called before a failure for that failure to trigger message 114 and the toast, and
     * before release for release to clear state beyond the handler.
     */
    public void setReconnectView(LinearLayout reconnectView2, int viewType2) {
        reconnectView = reconnectView2;
        viewType = viewType2;
    }

    private static abstract class ReconnectHandleHolder {
        private static final ReconnectHandle INSTANCE = new ReconnectHandle();
    }
}
