/*
 * Lazily created singleton that implements ObdeToObserver and reports screen-mirroring state to a
 * connection service through ObdeToApi. Nearly all observer callbacks are empty or return null;
 * only onCheckServiceIfInUsing answers, by mapping P2PManager's DeviceStatus to this class's 0/1/2
 * codes. reportBusinessInfo and reportBusinessInfoShowWindow build a JSON payload and send it with
 * requestConnect, creating the ObdeToApi client on first use and reusing it afterwards.
 * reportShowWindow sends the same show-window payload, but only after one of those two methods has
 * already created the client.
 */
package com.vivo.castmodule.interfaces.impl;

import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.castmodule.common.p2p.P2PManager;
import com.vivo.castmodule.interfaces.DeviceStatus;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.settings.CastSettingManager;
import com.vivo.castsdk.sdk.common.utils.FtDeviceInfo;
import com.vivo.easy.logger.EasyLog;

import java.util.List;

import app.connect.aidl.CallbackResult;
import app.connect.aidl.ObdeToApi;
import app.connect.aidl.ObdeToObserver;
import app.connect.aidl.ScanResult2;
import app.connect.aidl.ServiceCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server Api
 */
public class IObdeToServiceImpl implements ObdeToObserver {

    public static final String TAG = "IObdeToServiceImpl";
    /**
     * These codes are what the service receives, and they differ from DeviceStatus: there 0 means
     * connected, here 0 means unknown or not connected.
     */
    public static final int STATUS_UNKNOWN = 0;
    public static final int STATUS_CONNECTED = 1;
    public static final int STATUS_CONNECTING = 2;

    /**
     * Created on the first report and reused after that; reportShowWindow does nothing while this
     * is still null.
     */
    private ObdeToApi obdeToApi;

    /**
     * Holder idiom: INSTANCE is built when the holder class is first loaded, on the first call
     * here.
     */
    public static IObdeToServiceImpl getInstance() {
        return IObdeToServiceImplHolder.INSTANCE;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    /**
     * The observer callbacks from here through onGetPropertyInfo are empty or return null.
     */
    @Override
    public void onDeviceChange(int status, String deviceId) {

    }

    @Override
    public void onResquestStopScan(CallbackResult callBack) {

    }

    @Override
    public List<String> onCheckSupportServiceList() {
        return null;
    }

    @Override
    public void onRequestStartScan(ScanResult2 callBack) {

    }

    @Override
    public void onServiceDispatch(String userServiceId, ServiceCallback serviceCallback) {

    }

    @Override
    public String onGetServiceSwitchState(List<String> serviceIds) {
        return null;
    }

    @Override
    public String onGetDeviceConnection(String deviceId) {
        return null;
    }

    @Override
    public List<String> onSupportServiceRequestByDevice(String deviceId) {
        return null;
    }

    @Override
    public List<String> onSupportOptionRequestByDevice(String deviceId, String serviceId) {
        return null;
    }

    @Override
    public String onDynamicNameRequest(List<String> devices) {
        return null;
    }

    @Override
    public String onCheckBoundDeviceExist(List<String> serviceId) {
        return null;
    }

    @Override
    public String onGetCommonBleConfigs() {
        return null;
    }

    @Override
    public String onGetPropertyInfo(String cmd) {
        return null;
    }

    /**
     * Only the P2PManager service id gets an answer, the mapped status; any other id gets -1.
     * serverId must be non-null, since equals is called on it.
     */
    @Override
    public int onCheckServiceIfInUsing(String deviceId, String serverId) {
        if (serverId.equals(P2PManager.SERVICE_ID)) {
            return switchStateValue(P2PManager.getInstance().getDeviceConnectStatus());
        }

        return -1;
    }

    /**
     * Example: STATUS_CONNECTED_OTHER (4) maps to 1, STATUS_CONNECTING (1) maps to 2, and
     * STATUS_FREE (2), STATUS_UNKNOWN (3) or any unlisted value maps to 0.
     */
    private int switchStateValue(int state) {
        switch (state) {
            case DeviceStatus.STATUS_CONNECTED_OTHER:
            case DeviceStatus.STATUS_CONNECTED:
                return STATUS_CONNECTED;
            case DeviceStatus.STATUS_CONNECTING:
                return STATUS_CONNECTING;
            case DeviceStatus.STATUS_FREE:
            case DeviceStatus.STATUS_UNKNOWN:
            default:
                return STATUS_UNKNOWN;
        }
    }

    /**
     * 当前提供报备业务信息上报的API接口。
     *
     * @param state 设备连接状态，上报前转换为0无连接，1已连接，2连接中。
     * @param dd    报备的设备ID
     */
    public void reportBusinessInfo(int state, String dd) {
        // An empty or null device id aborts before any setting is changed or anything is sent.
        if (TextUtils.isEmpty(dd)) {
            EasyLog.a(TAG, "reportBusinessInfo dd is null.");
            return;
        }
        int cState = switchStateValue(state);
        // When the mapped state is 0 on a device that is not a pad, the easy_share_pc_sharing
        // setting is reset to 0 before the report is sent.
        if (cState == 0 && !FtDeviceInfo.isPad()) {
            CastSettingManager.getInstance().updateSettingSystemOrSecureInt(CastContextProvider.getInstance().getContext(), "easy_share_pc_sharing", 0);
        }
        try {
            // Builds usingState with serviceId, state and connDeviceId, where state is the mapped
            // 0/1/2 code, then wraps it in an outer object under the usingState key.
            JSONObject usingState = new JSONObject();
            usingState.put("serviceId", "upnpserver_screen_mirroring");
            usingState.put("state", cState);
            usingState.put("connDeviceId", dd);
            JSONObject params = new JSONObject();
            params.put("usingState", usingState);
            String jsonString = params.toString();
            EasyLog.c(TAG, "reportBusinessInfo dd:", dd, " json: " + jsonString);
            // The client is created here on first use.
            if (obdeToApi == null) {
                obdeToApi = ObdeToApi.create(CastContextProvider.getInstance().getContext());
            }
            // The result is only logged, and a RemoteException from this call is caught and
            // logged, so failures never reach the caller.
            obdeToApi.requestConnect("", jsonString, new CallbackResult.Stub() {
                @Override
                public void onCallbackResult(int result, String message) {
                    EasyLog.c(TAG, "result：", result, "     message:", message);
                }
            });
        } catch (JSONException e) {
            EasyLog.b(TAG, "reportBusinessInfo JSONException e:", e);
        } catch (RemoteException e) {
            EasyLog.b(TAG, "reportBusinessInfo RemoteException e:", e);
        }
    }

    /**
     * 展示悬浮窗
     *
     * @param dd 备用字段 设备id
     */
    public void reportBusinessInfoShowWindow(String dd) {
        if (TextUtils.isEmpty(dd)) {
            EasyLog.a(TAG, "reportBusinessInfoShowWindow dd is null.");
            return;
        }
        try {
            JSONObject usingState = new JSONObject();
            usingState.put("serviceId", "upnpserver_screen_mirroring");
            // Here state is the boolean true rather than a 0/1/2 code, and the object is placed
            // under showWindow instead of usingState.
            usingState.put("state", true);
            usingState.put("connDeviceId", dd);
            JSONObject params = new JSONObject();
            params.put("showWindow", usingState);
            String jsonString = params.toString();
            if (obdeToApi == null) {
                obdeToApi = ObdeToApi.create(CastContextProvider.getInstance().getContext());
            }
            obdeToApi.requestConnect("", jsonString, new CallbackResult.Stub() {
                @Override
                public void onCallbackResult(int result, String message) {
                    EasyLog.c(TAG, "reportBusinessInfoShowWindow result：", result, "     message:", message);
                }
            });
        } catch (JSONException e) {
            EasyLog.b(TAG, "reportBusinessInfoShowWindow JSONException e:", e);
        } catch (RemoteException e) {
            EasyLog.b(TAG, "reportBusinessInfoShowWindow RemoteException e:", e);
        }
    }


    /**
     * Sends the same payload as reportBusinessInfoShowWindow, but without the empty-id check, with
     * a null first argument and with no result callback. Nothing is sent unless the client already
     * exists.
     */
    public void reportShowWindow(String dd) {
        if (obdeToApi == null) {
            return;
        }

        try {
            JSONObject usingState = new JSONObject();
            usingState.put("serviceId", "upnpserver_screen_mirroring");
            usingState.put("state", true);
            usingState.put("connDeviceId", dd);
            JSONObject params = new JSONObject();
            params.put("showWindow", usingState);
            EasyLog.a(TAG, "reportShowWindow: " + params);
            obdeToApi.requestConnect(null, params.toString(), null);
        } catch (JSONException e) {
            EasyLog.d(TAG, "reportShowWindow" + e);
        } catch (RemoteException e) {
            EasyLog.d(TAG, "reportBusinessInfo" + e);
        }
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private IObdeToServiceImpl() {
    }

    private static final class IObdeToServiceImplHolder {
        private static final IObdeToServiceImpl INSTANCE = new IObdeToServiceImpl();
    }

}
