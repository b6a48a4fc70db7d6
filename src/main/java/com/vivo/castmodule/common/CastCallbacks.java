/*
 * Base class the host extends to receive cast events. connectRequest, reportData and
 * reportFFPMLogData must be implemented, while every other hook defaults to doing nothing. Hooks
 * such as connectRequest and the dialog notices receive a callback object alongside the event
 * data.
 */
package com.vivo.castmodule.common;

import com.vivo.castmodule.common.p2p.ConnectionRequestInfo;
import com.vivo.castmodule.common.p2p.DeviceConnectionInfo;
import com.vivo.castmodule.common.p2p.DeviceScanInfo;
import com.vivo.castmodule.interfaces.CastSdkProxy;
import com.vivo.castmodule.interfaces.IConnectRequestResult;
import com.vivo.castmodule.interfaces.IMirrorServiceCallback;
import com.vivo.castmodule.interfaces.INoticeUpnpShowDialogCallback;
import com.vivo.connect.ConnectState;

import java.util.Map;

public abstract class CastCallbacks {

    /**
     * Result codes for onInitResult: 200 for success, 201 for a parameter error.
     */
    public static final int INIT_SUCCESS_CODE = 200;
    public static final int INIT_PARAMETER_ERROR_CODE = 201;

    public void onInitResult(int errCode, String msg) {
    }

    public abstract void connectRequest(ConnectionRequestInfo connectionReq,IConnectRequestResult connectRequestResult);

    public void onShowSmallWindow() {
    }

    public void onNoticeUpnpShowDialog(int type,INoticeUpnpShowDialogCallback noticeUpnpShowDialogCallback){

    }

    public void onMirrorServiceDialog(String deviceName, IMirrorServiceCallback mirrorServiceCallback) {

    }

    public void onConnectionResult(DeviceConnectionInfo deviceInfo) {
    }

    public abstract void reportData(String traceId, Map<String, String> paramsMap, int type);

    public void reconnect(DeviceScanInfo deviceScanInfo){

    }
    public void connectNfc(DeviceScanInfo deviceScanInfo){

    }


    public abstract void reportFFPMLogData(Map<String, String> paramsMap);

    public void onDisconnected(String type) {
    }

    /**
     * The ConnectState annotation limits connectState to that type's declared values.
     */
    public void onNfcTouched(DeviceScanInfo deviceScanInfo, @ConnectState int connectState, CastSdkProxy castSdkProxy){

    }

    public void onRefreshToken(String accessToken){//刷新token 的消息

    }
}
