/*
 * Wraps a service interface obtained from ObdeToApi for a screen-mirroring feature. init stores
 * the context, creates the service handle and registers a freshly built observer with it. The
 * report methods each put a small payload under one top-level JSON key and send its string form
 * through requestConnect, logging any failure. getBoundDeviceIds turns the service's device query
 * reply into a list of ids. The dispatch methods notify the local observer directly. init must run
 * first: before it the report and dispatch methods return without doing anything, and
 * getBoundDeviceIds, which does not check for a missing service, needs the handle too.
 */
package obdeto;

import android.content.Context;
import android.os.RemoteException;

import com.vivo.upnpserver.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

import app.connect.aidl.IObdeTo;
import app.connect.aidl.ObdeToApi;

import observer.ObdeToObserverImp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObdeToManager {
    private static volatile ObdeToManager sInstance;
    private Context mContext;
    private IObdeTo mObdeToService;
    private ObdeToObserverImp mObdeToObserver;

    private ObdeToManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ObdeToManager getInstance() {
        if (sInstance == null) {
            sInstance = new ObdeToManager();
            return sInstance;
        } else {
            return sInstance;
        }
    }

    /**
     * Registers a new observer with the service. A RemoteException is only logged, so
     * mObdeToObserver stays set and the dispatch methods still reach it locally.
     */
    private void initObdeToObserver() {
        LogUtils2.debug("ObdeToManager", "initObdeToObserver");
        mObdeToObserver = new ObdeToObserverImp();
        try {
            mObdeToService.registerObserver(mObdeToObserver);
        } catch (RemoteException e) {
            LogUtils2.e("ObdeToManager", "setCallbackObserver" + e.toString());
        }
    }

    /**
     * Asks the service for devices of the given type and collects the deviceId of each entry in
     * the reply's "devices" array, in array order. For example, a reply of
     * {"devices":[{"deviceId":"a"},{"deviceId":"b"}]} yields ["a","b"]. A reply without that
     * array, or with an empty one, gives an empty list. Malformed JSON or a remote failure is only
     * logged, and whatever was added before it is still returned. An entry lacking deviceId adds
     * optString's fallback value.
     */
    public List<String> getBoundDeviceIds(String type) {
        List<String> deviceList = new ArrayList<>();
        try {
            String devices = mObdeToService.queryDeviceInfo(type);
            LogUtils2.debug("ObdeToManager", "getBoundDeviceByType: " + devices);
            JSONObject json = new JSONObject(devices);
            JSONArray jsonArray = json.optJSONArray("devices");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    deviceList.add(jsonObject.optString("deviceId"));
                }
            }
        } catch (JSONException e) {
            LogUtils2.e("ObdeToManager", "getBoundDeviceByType" + e.toString());
        } catch (RemoteException e) {
            LogUtils2.e("ObdeToManager", "getBoundDeviceByType" + e.toString());
        }
        return deviceList;
    }


    /**
     * Each call builds a new service handle and a new observer, replacing the earlier references
     * held by this singleton.
     */
    public void init(Context context) {
        LogUtils2.debug("ObdeToManager", "init");
        mContext = context;
        // The service has to exist before initObdeToObserver, which registers through it.
        mObdeToService = ObdeToApi.create(mContext);
        initObdeToObserver();
    }

    /**
     * Hands the result straight to the local observer without going through the service; it does
     * nothing until init has created the observer.
     */
    public void dispatchObserverEvent(String targetDeviceId, int actionName, String actionResult) {
        if (mObdeToObserver != null) {
            mObdeToObserver.notifyServiceResult(targetDeviceId, actionName, actionResult);
        }
    }

    /**
     * Asks the local observer to refresh its device list; it does nothing before init.
     */
    public void dispatchObserverClear() {
        if (mObdeToObserver != null) {
            mObdeToObserver.refreshDeviceList();
        }
    }

    /**
     * Sends the request with no target device. For example, true sends an "authorization" object
     * holding authored=true and deviceType="TV". JSON and remote failures are only logged.
     */
    public void reportAuthorization(boolean authorization) {
        if (mObdeToService == null) {
            return;
        }
        try {
            JSONObject authorizationInfo = new JSONObject();
            authorizationInfo.put("authored", authorization);
            authorizationInfo.put("deviceType", "TV");
            JSONObject obj = new JSONObject();
            obj.put("authorization", authorizationInfo);
            LogUtils2.debug("ObdeToManager", "reportAuthInfo: " + obj.toString());
            mObdeToService.requestConnect(null, obj.toString(), null);
        } catch (JSONException e) {
            LogUtils2.e("ObdeToManager", "reportAuthInfo" + e.toString());
        } catch (RemoteException e) {
            LogUtils2.e("ObdeToManager", "reportBusinessInfo" + e.toString());
        }
    }

    /**
     * Unlike the other report methods, this one passes the device id as the request target. The
     * caller's type code goes into "state" unchanged. For example, ("d1", 1) sends usingState
     * {serviceId: upnpserver_screen_mirroring, state: 1} to "d1".
     */
    public void reportDeviceUsingState(String deviceId, int type) {
        if (mObdeToService == null) {
            return;
        }
        try {
            JSONObject usingStateInfo = new JSONObject();
            usingStateInfo.put("serviceId", "upnpserver_screen_mirroring");
            usingStateInfo.put("state", type);
            JSONObject object = new JSONObject();
            object.put("usingState", usingStateInfo);
            LogUtils2.debug("ObdeToManager", "reportDeviceUsingState: " + deviceId + object.toString());
            mObdeToService.requestConnect(deviceId, object.toString(), null);
        } catch (JSONException e) {
            LogUtils2.e("ObdeToManager", "reportDeviceUsingState" + e.toString());
        } catch (RemoteException e) {
            LogUtils2.e("ObdeToManager", "reportBusinessInfo" + e.toString());
        }
    }

    /**
     * The device id travels inside the payload as connDeviceId, while the request itself names no
     * target device.
     */
    public void reportShowToast(String msg, String deviceId) {
        if (mObdeToService == null) {
            return;
        }
        try {
            JSONObject showToast = new JSONObject();
            showToast.put("serviceId", "upnpserver_screen_mirroring");
            showToast.put("toastMsg", msg);
            showToast.put("connDeviceId", deviceId);
            JSONObject obj = new JSONObject();
            obj.put("showToast", showToast);
            LogUtils2.debug("ObdeToManager", "reportShowToast: " + obj);
            mObdeToService.requestConnect(null, obj.toString(), null);
        } catch (JSONException e) {
            LogUtils2.e("ObdeToManager", "reportShowToast" + e);
        } catch (RemoteException e) {
            LogUtils2.e("ObdeToManager", "reportBusinessInfo" + e);
        }
    }

    /**
     * state is always true here, so this call can only ask for the window to be shown, never
     * hidden.
     */
    public void reportShowWindow(String deviceId) {
        if (mObdeToService == null) {
            return;
        }
        try {
            JSONObject showWindow = new JSONObject();
            showWindow.put("serviceId", "upnpserver_screen_mirroring");
            showWindow.put("state", true);
            showWindow.put("connDeviceId", deviceId);
            JSONObject obj = new JSONObject();
            obj.put("showWindow", showWindow);
            LogUtils2.debug("ObdeToManager", "reportShowWindow: " + obj);
            mObdeToService.requestConnect(null, obj.toString(), null);
        } catch (JSONException e) {
            LogUtils2.e("ObdeToManager", "reportShowWindow" + e);
        } catch (RemoteException e) {
            LogUtils2.e("ObdeToManager", "reportBusinessInfo" + e);
        }
    }

    /**
     * For example, false sends switchChange {serviceId: upnpserver_screen_mirroring, localTurnOn:
     * false} with no target device.
     */
    public void reportSwitchChange(boolean isOpen) {
        if (mObdeToService == null) {
            return;
        }
        try {
            JSONObject switchState = new JSONObject();
            switchState.put("serviceId", "upnpserver_screen_mirroring");
            switchState.put("localTurnOn", isOpen);
            JSONObject screenInfo = new JSONObject();
            screenInfo.put("switchChange", switchState);
            LogUtils2.debug("ObdeToManager", "reportSwitchChange: " + screenInfo.toString());
            mObdeToService.requestConnect(null, screenInfo.toString(), null);
        } catch (JSONException e) {
            LogUtils2.e("ObdeToManager", "reportSwitchChange" + e.toString());
        } catch (RemoteException e) {
            LogUtils2.e("ObdeToManager", "reportBusinessInfo" + e.toString());
        }
    }
}
