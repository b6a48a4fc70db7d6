/*
 * Reconnects the source side to the last remembered peer device through a lazily created
 * singleton, and tracks the outcome in a connected flag. reconnect reads the saved device info
 * from P2PManager and skips the attempt when the link status is 1 or 0. Otherwise it builds
 * ConnectParameters and hands them, with the shared callback, to CastSourceManagerImpl. The
 * callback sets the flag on success or disconnect. On failure it either treats code 201 as an
 * existing connection or shows a failure toast and the disconnected notification.
 */
package com.vivo.castmodule;

import android.text.TextUtils;

import com.vivo.castmodule.common.ReportManager;
import com.vivo.castmodule.common.p2p.ConnectParameters;
import com.vivo.castmodule.common.p2p.DeviceConnectionInfo;
import com.vivo.castmodule.common.p2p.DeviceScanInfo;
import com.vivo.castmodule.common.p2p.P2PManager;
import com.vivo.castmodule.common.utils.ToastUtils;
import com.vivo.castmodule.interfaces.ICastConnectCallback;
import com.vivo.castmodule.interfaces.impl.CastSourceManagerImpl;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.easy.logger.EasyLog;

public class CastSourceReconnectHandler {
    private static final String TAG = "CastSourceReconnectHandle";
    /**
     * The holder class defers creating the single instance until getInstance first touches it, and
     * class initialization makes that creation happen once.
     */
    private static abstract class InstanceHolder{
        private static final CastSourceReconnectHandler instance = new CastSourceReconnectHandler();
    }

    /**
     * Written by the callback, by reconnect before each attempt and by setConnected, and read by
     * isConnected.
     */
    private boolean connected = false;

    /**
     * A single callback is shared by every reconnect call. reconnect also invokes it directly when
     * the saved device id is empty.
     */
    private ICastConnectCallback reconnectCallback = new ICastConnectCallback() {
        @Override
        public void onConnectFail(int errorCode, String msg) {
            ReportManager.getInstance().getReportKeyNodeLog().saveCommonKeyNodeLog(TAG + "_error", msg);
            EasyLog.info(TAG, "onConnectFail  errorCode" + errorCode + "  msg:" + msg);
            // Code 201 with a context available counts as success: the device status is forced to
            // 0 and the connected handling runs, leaving the flag as it was. Without a context,
            // 201 falls to the failure branch.
            if(errorCode == 201 && CastContextProvider.getInstance().getContext() != null){
                //重复连接返回成功
                EasyLog.warn(TAG, "CAST_ALREADY_CONNECTED_CODE");
                // 0: connected
                P2PManager.getInstance().setDeviceStatus(0);
                CastStateHandler.handleConnected(CastContextProvider.getInstance().getContext());
                return;
            } else {
                // Any other code, including the 1010 that reconnect reports for an empty device
                // id, clears the flag. The toast and the zero-delay notification only run when a
                // context exists.
                connected = false;
                if(CastContextProvider.getInstance().getContext() != null) {
                    ToastUtils.showLongToast(CastContextProvider.getInstance().getContext(), R.string.vivo_reconnect_failure);
                    CastSourceUtils.showDisconnectedNotification(CastContextProvider.getInstance().getContext(),0);
                }
            }
        }

        @Override
        public void onConnectSuccess(DeviceConnectionInfo deviceConnectionInfo) {
            EasyLog.info(TAG, "onConnectSuccess");
            connected = true;
        }

        @Override
        public void onDisconnect(String devicesId) {
            EasyLog.info(TAG, "onDisconnect");
            connected = false;
        }
    };

    private CastSourceReconnectHandler() {
    }

    public boolean isConnected() {
        return connected;
    }

    public void reconnect() {
        DeviceScanInfo deviceScanInfo = P2PManager.getInstance().getConnectionDeviceInfo();
        // Without a device id there is nothing to reconnect to, so the failure path runs
        // synchronously with code 1010.
        if (TextUtils.isEmpty(deviceScanInfo.getDeviceId())) {
            EasyLog.warn(TAG, "dd is empty");
            reconnectCallback.onConnectFail(1010, "dd is empty");
            return;
        }
        // 1: connecting
        if (P2PManager.getInstance().getDeviceConnectStatus() == 1) {
            EasyLog.warn(TAG, "reconnect is connecting");
            if(CastContextProvider.getInstance().getContext() != null) {
                ToastUtils.showLongToast(CastContextProvider.getInstance().getContext(), R.string.reconnect_view_connecting);
            }
            return;
        }
        // 0: connected
        if (P2PManager.getInstance().getDeviceConnectStatus() == 0) {
            EasyLog.warn(TAG, "device connected");
            return;
        }
        // Cleared before the attempt, so isConnected reports false until onConnectSuccess arrives.
        connected = false;
        ConnectParameters parameters = new ConnectParameters();
        parameters.setDeviceId(deviceScanInfo.getDeviceId());
        String serviceId = deviceScanInfo.getServiceId();
        // A saved service id that differs from P2PManager.SERVICE_ID is logged and replaced, so
        // the request always carries SERVICE_ID.
        if (!TextUtils.equals(P2PManager.SERVICE_ID, deviceScanInfo.getServiceId())) {
            EasyLog.debug(TAG, "device serviceId:" , deviceScanInfo.getServiceId());
            serviceId = P2PManager.SERVICE_ID;
        }
        parameters.setServiceId(serviceId);
        parameters.setDeviceName(deviceScanInfo.getDeviceName());
        parameters.setSameOpenId(deviceScanInfo.isSameOpenId());
        parameters.setConnectType("1");
        // Marks the report state as a reconnection before the request goes out.
        ReportManager.getInstance().setReconnection(true);
        CastSourceManagerImpl.getInstance().reconnect(parameters,reconnectCallback);
    }

    public static CastSourceReconnectHandler getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Lets other code override the flag without going through the callback.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
