/*
 * Answers requests from a connection center through the BleServiceListener callbacks. These cover
 * scan start and stop, cast connect and disconnect dispatch, device pin changes and property
 * queries. Once a scan starts, it listens to UpnpDeviceManager device-list changes and forwards
 * merged ScanDevice lists to the ScanResult2 listener stored by onRequestStartScan. Results reach
 * the listener only between onRequestStartScan and onResquestStopScan, because notifyScanResult
 * sends nothing while scanListener is null. The devices list holds the last reported set, and
 * serviceCallbacks maps device ids to the callbacks that notifyServiceResult later answers. Search
 * start and stop are posted to a main-looper handler, so they run in the order requested.
 */
package observer;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.vivo.obvezo.obdeto.bean.ScanDevice;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.snapcast.SnapCastManager;
import com.vivo.upnpserver.utils.FlavorDialogUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.UpnpUtils;

import app.renderer.DlnaDevice;
import app.renderer.ZenlerenDevice;
import app.renderer.MiracastDevice;

import app.connect.aidl.CallbackResult;
import app.connect.aidl.ScanResult2;
import app.connect.aidl.ServiceCallback;

import app.cast.WifiDisplayController;
import app.device.RemoteDevice2;
import app.upnp.CastManager;
import app.upnp.UpnpDeviceManager;
import config.ReportConfig;
import ble.service.BleServiceListener;
import cast.devicescan.ScanDeviceManager;
import obdeto.ObdeToManager;
import callback.ObdeToObserver;
import browse.DeviceSearchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程设备监听连接中心消息，连接中心主动查询
 */
public class ObdeToObserverImp extends BleServiceListener implements ObdeToObserver, DeviceSearchListener{
    private static final String TAG = "ObdeToObserverImp";
    /**
     * Set by onRequestStartScan and cleared by onResquestStopScan; while it is null, scan results
     * are dropped.
     */
    private ScanResult2 scanListener;
    /**
     * Callbacks stored by onServiceDispatch, keyed by deviceId for most devices or connDeviceId
     * for PAD and PHONE; a later dispatch for the same id replaces the earlier callback.
     */
    private Map<String, ServiceCallback> serviceCallbacks = new HashMap();
    /**
     * Last device list reported to the scan listener; onDeviceListChanged compares against it to
     * skip updates that change nothing.
     */
    private List<RemoteDevice2> devices = new ArrayList<>();
    /**
     * Bound to the main looper, so search start and stop and the car-link dialog run on the main
     * thread in posting order.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Two nulls or two empty lists match, and null against non-null does not, even when the
     * non-null list is empty. Otherwise sizes must be equal and every id in list2 must appear in
     * list1. Duplicate ids are not counted: [A,B] against [A,A] compares equal because both
     * lookups of A succeed.
     */
    private boolean isSameDeviceList(List<RemoteDevice2> list1, List<RemoteDevice2> list2) {
        if (list1 == null && list2 == null) {
            return true;
        } else if (list1 != null && list2 == null) {
            return false;
        } else if (list1 == null && list2 != null) {
            return false;
        } else {
            // Lists are not null.
            if (list1.size() == 0 && list2.size() == 0) {
                return true;
            } else if (list1.size() != list2.size()) {
                return false;
            }
            HashMap<String, RemoteDevice2> map = new HashMap<>();
            // If list1 repeats an id, the last device with that id is the one kept and
            // kind-checked.
            for (RemoteDevice2 device : list1) {
                map.put(device.getDeviceId3(), device);
            }
            for (RemoteDevice2 device : list2) {
                RemoteDevice2 value = map.get(device.getDeviceId3());
                if (value == null) {
                    return false;
                } else {
                    // Only a switch between DLNA and Zenleren counts as different; other kind
                    // changes with the same id still match.
                    if (value instanceof DlnaDevice && device instanceof ZenlerenDevice || value instanceof ZenlerenDevice && device instanceof DlnaDevice) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    @Override
    public int getDeviceFlag() {
        // The flag passed to both device lookup and search: 4 when overseas, 6 otherwise.
        return UpnpUtils.isOverseas() ? 4 : 6;
    }

    @Override
    public void onScanStateChanged(int i) {

    }

    @Override
    public void onDeviceListChanged(List<RemoteDevice2> list) {
        // An unchanged id set with no DLNA/Zenleren swap produces no notification at all.
        if (isSameDeviceList(devices, list)) {
            return;
        }

        List<ScanDevice> scanDevices = new ArrayList<>();
        // Reaching here with no devices still notifies with an empty list, so the listener learns
        // that every previously reported device is gone.
        if (list == null || list.isEmpty()) {
            devices.clear();
        } else {
            devices.clear();
            devices.addAll(list);
            // Converts the stored RemoteDevice2 list into the ScanDevice form that the listener
            // receives.
            scanDevices = ScanDeviceManager.getInstance().mergeScanDevices(devices);
        }
        notifyScanResult(scanDevices);
    }

    /**
     * Notify scanListener scan result.
     */
    public void notifyScanResult(List<ScanDevice> deviceList) {
        Logger2.debug(TAG, "notifyScanResult");
        try {
            if (scanListener != null) {
                // Any exception from SnapCastManager or the remote listener is logged and
                // swallowed, so a failed delivery never reaches the caller.
                SnapCastManager.INSTANCE.removeScanDeviceFromList(deviceList);
                scanListener.onScanResult(deviceList);
            }
        } catch (Exception e) {
            Logger2.debug(TAG, "notifyScanResult :" + e.toString());
        }
    }

    /**
     * Answers the callback stored by onServiceDispatch for this id; an unknown id does nothing,
     * and a RemoteException is only logged.
     */
    public void notifyServiceResult(String deviceId, int code, String message) {
        Logger2.debug(TAG, "notifyServiceResult: " + deviceId);
        ServiceCallback callback = serviceCallbacks.get(deviceId);
        if (callback != null) {
            try {
                Logger2.debug(TAG, "notifyServiceResult: " + code + " message: " + message);
                callback.onServiceEvent(code, message);
            } catch (RemoteException e) {
                Logger2.debug(TAG, "notifyServiceResult :" + e.toString());
            }
        }
    }

    public void refreshDeviceList() {
        Logger2.debug(TAG, "refreshDeviceList");
        List<RemoteDevice2> list = UpnpDeviceManager.getInstance().getDeviceListByFlag(getDeviceFlag());
        // A null or empty lookup leaves devices unchanged and sends nothing, whereas
        // onDeviceListChanged reports an empty list.
        if (list != null && !list.isEmpty()) {
            devices.clear();
            devices.addAll(list);
            notifyScanResult(ScanDeviceManager.getInstance().mergeScanDevices(devices));
        }
    }

    @Override
    public String onCheckBoundDeviceExist(List<String> list) {
        return ScanDeviceManager.getInstance().buildDeviceStateJson(list);
    }

    @Override
    public int onCheckServiceIfInUsing(String info, String s1) {
        Logger2.debug(TAG, "onCheckServiceIfInUsing: " + info);
        return ScanDeviceManager.getInstance().getDeviceConnectState(info);

    }

    /**
     * Type 1 pins and type 2 unpins the device named by deviceId; any other type is only logged.
     */
    @Override
    public void onDeviceChange(int type, String info) {
        super.onDeviceChange(type, info);
        Logger2.debug(TAG, "onDeviceChange: " + type + info);
        try {
            JSONObject object = new JSONObject(info);
            String deviceId = object.optString("deviceId");
            if (deviceId == null) {
                return;
            }
            if (type == 1) {
                ScanDeviceManager.getInstance().pinDevice(deviceId);
            } else if (type == 2){
                ScanDeviceManager.getInstance().unpinDevice(deviceId);
            }
        } catch (JSONException e) {
            Logger2.debug(TAG, "onDeviceChange: " + e.toString());
        }

    }

    /**
     * Any query, whatever info holds, gets {"authorization":{"authored":<network ready>}}; the
     * superclass answer is used only if building that JSON throws.
     */
    @Override
    public String onGetPropertyInfo(String info) {
        Logger2.debug(TAG, "onGetPropertyInfo: " + info);
        try {
            boolean b = UpnpUtils.isNetworkReady(UpnpApplication.getInstance());
            JSONObject object = new JSONObject();
            object.put("authored", b);
            JSONObject allObj = new JSONObject();
            allObj.put("authorization", object);
            return allObj.toString();
       } catch (JSONException e) {
            Logger2.e(TAG, "onGetPropertyInfo" + e.toString());
        }
        return super.onGetPropertyInfo(info);
    }

    @Override
    public void onRequestStartScan(ScanResult2 scanResult2) {
        super.onRequestStartScan(scanResult2);
        Logger2.debug(TAG, "onRequestStartScan: ");
        // The listener is stored first, so both the immediate report below and later device-list
        // callbacks can reach it.
        scanListener = scanResult2;
        List<String> bindDevices = ObdeToManager.getInstance().getBoundDeviceIds("TV");
        // Devices bound under type TV are pinned before any result is merged, so the first merged
        // list already reflects them.
        ScanDeviceManager.getInstance().setPinnedDevices(bindDevices);
        // Registering here makes device-list changes arrive through onDeviceListChanged until stop
        // removes the registration.
        UpnpDeviceManager.getInstance().addDeviceListener(this);
        UpnpApplication.getInstance().sendNoKillNote(true, "com.vivo.upnpserver");
        // Only a current Zenleren or Miracast device that passes the filter is reported at once,
        // before the search returns anything.
        devices.clear();
        RemoteDevice2 device = UpnpDeviceManager.getInstance().getCurrentDevice();
        device = SnapCastManager.INSTANCE.filterSelfieMonitor(device);
        if (device != null && (device instanceof ZenlerenDevice || device instanceof MiracastDevice)) {
            List<ScanDevice> scanDevices = new ArrayList<>();
            devices.add(device);
            notifyScanResult(ScanDeviceManager.getInstance().mergeScanDevices(devices));
        }
        // The search runs after this method returns. Unselected devices are cleared and the Wi-Fi
        // display scan is stopped first, and setSearching stays true only for the duration of the
        // startSearch call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                UpnpDeviceManager.getInstance().clearDevicesOutOfSelected();
                WifiDisplayController.getInstance().stopWifiDisplayScan2();
                CastManager.getInstance().setSearching(true);
                CastManager.getInstance().startSearch(true, getDeviceFlag(), ObdeToObserverImp.this);
                CastManager.getInstance().setSearching(false);
            }
        });

    }

    @Override
    public void onResquestStopScan(CallbackResult result) {
        super.onResquestStopScan(result);
        Logger2.debug(TAG, "onResquestStopScan: ");
        // Clearing the listener first turns any late notifyScanResult into a no-op. Emptying
        // devices means the first list after the next start is always reported.
        scanListener = null;
        UpnpDeviceManager.getInstance().removeDeviceListener(this);
        devices.clear();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the same handler as the start, so a start still queued runs before
                // this stop.
                CastManager.getInstance().stopSearch(ObdeToObserverImp.this);
            }
        });
    }

    @Override
    public void onServiceDispatch(String info, ServiceCallback callback) {
        super.onServiceDispatch(info, callback);
        Logger2.debug(TAG, "onServiceDispatch :" + info);
        // Without network readiness the request is dropped; the callback is neither stored nor
        // called.
        if (!UpnpUtils.isNetworkReady(UpnpApplication.getInstance())) {
            Logger2.debug(TAG, "network access not allowed");
            return;
        }
        ReportConfig.source = "14";
        try {
            JSONObject object = new JSONObject(info);
            String id3 = object.optString("deviceId");
            String id = object.optString("connDeviceId");
            String option = object.optString("option"); // 连接还是断开的标记
            String deviceType = object.optString("deviceType");
            // PAD and PHONE callbacks are keyed by connDeviceId and all other types by deviceId,
            // the same id later passed to the select, connect and disconnect calls.
            if (!"PAD".equals(deviceType) && !"PHONE".equals(deviceType)) {
                serviceCallbacks.put(id3, callback);
            } else {
                serviceCallbacks.put(id, callback);
            }

            // An option other than these two keys stores the callback and does nothing else.
            if (option.equals("key_start_cast")) {
                // While a car is linked, only a dialog is shown and no cast is started.
                if (UpnpApplication.getInstance().isCarLinked()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            FlavorDialogUtils.showSimpleDialogAlt(UpnpApplication.getInstance(), null);
                        }
                    });
                    return;
                }

                // A device is already current, so event 3 is dispatched for deviceId and this
                // connection request goes no further.
                if (ScanDeviceManager.getInstance().getCurrentDeviceId() != null) {
                    Logger2.i(TAG, "ScanDeviceManager getCurrentSelectingId() != null");
                    ObdeToManager.getInstance().dispatchObserverEvent(id3, 3, null);
                    return;
                }

                // Sent only after the car-link and busy checks pass, just before a connection is
                // started.
                UpnpApplication.getInstance().sendNoKillNote(true, "com.vivo.upnpserver");

                //连接投屏
                if (deviceType.equals("PAD")) {
                    String deviceName = object.optString("deviceName");
                    ScanDeviceManager.getInstance().setLocalDeviceName(deviceName);
                    ScanDeviceManager.getInstance().selectPadDevice(id);
                } else if (deviceType.equals("PHONE")) {
                    String deviceName = object.optString("deviceName");
                    ScanDeviceManager.getInstance().setLocalDeviceName(deviceName);
                    ScanDeviceManager.getInstance().selectPhoneDevice(id);
                } else {
                    ScanDeviceManager.getInstance().connectScanDevice(id3);
                }
            } else if (option.equals("key_stop_cast")) {
                // Stopping picks the id the same way as starting: connDeviceId for PAD and PHONE,
                // deviceId otherwise.
                if (deviceType.equals("PAD")) {
                    ScanDeviceManager.getInstance().disconnectPadDevice(id);
                } else if (deviceType.equals("PHONE")) {
                    ScanDeviceManager.getInstance().disconnectPhoneDevice(id);
                } else {
                    ScanDeviceManager.getInstance().disconnectDevice(id3);
                }
            }
        } catch (JSONException e) {
            // If parsing fails before the callback is stored, that callback is never kept.
            Logger2.debug(TAG, "onServiceDispatch :" + e.toString());
        }
    }
}
