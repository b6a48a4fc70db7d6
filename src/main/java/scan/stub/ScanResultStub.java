/*
 * Receives device discovery, connection and event callbacks through a Binder callback interface
 * and passes each one to every registered listener. onDeviceInfo posts the incoming bundle to a
 * MessageHandler that runs on the main looper. The handler reads an integer "type" key, pulls that
 * type's extras and sends them through a static forward method to an instance notify method. Each
 * notify method parses JSON where needed, copies the shared static listener list and calls each
 * ListenerWrapper, which tells new BLE sightings from repeats and wraps most listener calls in
 * try/catch. The listener list, the server binder and the connection flag are static, so every
 * instance shares them; listeners are registered and removed through replaceListener while it
 * holds the list's monitor.
 */
package scan.stub;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vivo.aiengine.find.device.sdk.impl.util.LogUtil;
import com.vivo.obvezo.nfc.NfcTouchedInfo;
import com.vivo.connect.transfer.Payload;

import devicefinder.BaseDeviceFinder.ObdeToEventListener;
import obdeto.ObdeToCallback;
import obdeto.IClientRequest;
import obdeto.IScanResultCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import connect.ConnectionInfo2;
import connect.ConnectionResult;
import connect.ObdeToContract;

import discovery.ScanInfo;

import org.json.JSONObject;

import util.DataConverter;

/**
 * onDeviceInfo does no work on the calling thread; it defers to the main-looper handler, so
 * listener callbacks reached through it run on the main thread in the order the bundles arrived.
 */
public class ScanResultStub extends IScanResultCallback.Stub {
    private static final String TAG = "ScanResultStub";

    /**
     * Shared by all instances, and its own monitor is the lock used by onCommand, replaceListener
     * and getListenerLock. The notify methods copy it into tmp before looping, so a listener that
     * registers or unregisters during a callback does not change the loop it is in.
     */
    public static final List<ListenerWrapper> listeners = new ArrayList<>();
    /**
     * Set only by onCommand for "server_request_stub"; if that bundle carries no binder, the
     * previous value stays.
     */
    public static IClientRequest serverBinder;
    /**
     * Volatile so that readers on other threads see the latest value written by setBinderState
     * without taking a lock.
     */
    public static volatile boolean binderConnected;

    /**
     * Each instance gets its own handler, and every one of them is bound to the main looper.
     */
    public Handler handler = new MessageHandler();

    @Override
    public void onDeviceInfo(Bundle bundle) {
        // A null bundle is dropped here, before anything is posted.
        if(bundle == null) {
            return;
        }
        // what = 1 is the tag handleMessage requires; Message.obtain reuses a pooled message, and
        // sendToTarget queues it on the main looper behind earlier bundles.
        Message msg = Message.obtain(handler, 1, bundle);
        msg.sendToTarget();
    }

    @Override
    public void onCommand(String cmd, Bundle bundle, ObdeToCallback callback) {
        // A null cmd must be rejected before the switch, since switching on a null String throws
        // NullPointerException.
        if (cmd == null) {
            return;
        }
        // Only "server_request_stub" is acted on; any other command falls through and does
        // nothing.
        switch (cmd) {
            case "server_request_stub":
                if (bundle == null) {
                    return;
                }
                // The binder is read and stored while holding the same monitor replaceListener
                // uses, so the assignment does not interleave with listener registration.
                synchronized (listeners) {
                    IBinder iBinder = bundle.getBinder("k_client_request");
                    if (iBinder != null) {
                        serverBinder = IClientRequest.Stub.asInterface(iBinder);
                    }
                }
        }
    }

    @Override
    public void onEvent(String cmd, Bundle bundle) {
        // Shares onCommand's handling; the null callback is harmless because onCommand never reads
        // its callback.
        onCommand(cmd, bundle, null);
    }

    @Override
    public Bundle onRequest(String cmd, Bundle bundle) {
        // Answers no request: every command returns null.
        return null;
    }

    @Override
    public int getVersion() {
        // Reports the constant 16 as this callback's version.
        return 16;
    }

    /**
     * Inner (non-static) so handleMessage can pass the enclosing stub, ScanResultStub.this, to the
     * static forward methods.
     */
    public class MessageHandler extends Handler {
        public MessageHandler() {
            // Binding to the main looper means handleMessage, and every listener callback it leads
            // to, runs on the main thread.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if(msg == null) {
                return;
            }
            // Only messages posted by onDeviceInfo (what 1 with a Bundle) are handled; anything
            // else is ignored.
            if(!(msg.what == 1 && msg.obj instanceof Bundle)) {
                return;
            }
            Bundle bundle = (Bundle)msg.obj;
            // The class loader is set before the first read, because reading the bundle unparcels
            // it and needs a loader that can find the parcelable classes read below.
            bundle.setClassLoader(getClass().getClassLoader());
            // getInt returns 0 when "type" is missing; 0 matches no branch below, so such a bundle
            // is dropped after logging.
            int type = bundle.getInt("type");
            LogUtil.debug(TAG, "handle coming device info, type = " + type);
            // Type 1 is a BLE sighting: device, scan result, config JSON, scan timestamp, name and
            // MAC all come from the bundle.
            if(type == 1) {
                BluetoothDevice device = (BluetoothDevice) bundle.getParcelable("device");
                android.bluetooth.le.ScanResult bleScanResult = (android.bluetooth.le.ScanResult) bundle.getParcelable("scan_result");
                String config = bundle.getString("config_json", null);
                // A missing timestamp becomes -1; ListenerWrapper groups sightings by this value,
                // so every result without a timestamp falls into one shared -1 round.
                long timeStamp = bundle.getLong("timestamp", -1L);
                String bleName = bundle.getString("ble_name", null);
                String bleAddress = bundle.getString("mac_address", null);
                forwardBleDevice(ScanResultStub.this, device, bleScanResult, config, timeStamp, bleName, bleAddress);
                return;
            } else if(type == 2) {
                android.net.wifi.ScanResult wifiScanResult = (android.net.wifi.ScanResult) bundle.getParcelable("scan_result");
                String config = bundle.getString("config_json", null);
                long timeStamp = bundle.getLong("timestamp", -1L);
                forwardWifiResult(ScanResultStub.this, wifiScanResult, config, timeStamp);
                return;
            } else if(type == 3) {
                String config = bundle.getString("config_json", null);
                long timeStamp = bundle.getLong("timestamp", -1L);
                forwardFoundService(ScanResultStub.this, config, timeStamp);
                return;
            } else if(type == 4) {
                String config = bundle.getString("config_json", null);
                long timeStamp = bundle.getLong("timestamp", -1L);
                forwardConnectionInfo(ScanResultStub.this, config, timeStamp);
                return;
            } else if(type == 5) {
                String result = bundle.getString("config_json", null);
                long timeStamp = bundle.getLong("timestamp", -1L);
                forwardConnectionResult(ScanResultStub.this, result, timeStamp);
                return;
            } else if(type == 6) {
                String deviceId = bundle.getString("device_id", null);
                String result = bundle.getString("switch_result");
                long timeStamp = bundle.getLong("timestamp", -1);
                forwardTransferLayerSwitched(ScanResultStub.this, deviceId, result, timeStamp);
                return;
            } else if(type == 7) {
                String deviceId = bundle.getString("device_id", null);
                int dataAmount = bundle.getInt("data_amount", -1);
                long timeStamp = bundle.getLong("timestamp", -1);
                forwardDisconnected(ScanResultStub.this, deviceId, dataAmount, timeStamp);
                return;
            } else if(type == 8) {
                String config = bundle.getString("config_json", null);
                long timeStamp = bundle.getLong("timestamp", -1);
                int connectState = bundle.getInt("bluetooth_connect_state");
                boolean isSecondCallback = bundle.getBoolean("bluetooth_connect_state_second_callback");
                forwardBluetoothConnectState(ScanResultStub.this, config, timeStamp, connectState, isSecondCallback);
                return;
            } else if(type == 9) {
                String updateInfo = bundle.getString("conn_state_change_info", null);
                forwardConnectionStateChange(ScanResultStub.this, updateInfo);
                return;
            } else if(type == 10) {
                forwardObdeToEvent(ScanResultStub.this, bundle);
                return;
            } else if(type == 11) {
                try {
                    String genericEvent = bundle.getString("k_generic_event");
                    // A malformed event string makes the JSONObject constructor throw; the catch
                    // below logs it and no listener is called.
                    JSONObject eventJson = new JSONObject(genericEvent);
                    // optInt yields 0 when "action" is absent or not numeric; 0 matches no branch,
                    // so the event is dropped silently.
                    int event = eventJson.optInt("action");
                    // actions 1 and 3 pass the raw event on, action 2 carries a payload
                    if(1 == event
                            || 3 == event) {
                        forwardGenericEvent(ScanResultStub.this, genericEvent);
                    } else if(2 == event) {
                        // "extra" is itself a JSON string nested inside the event. optString
                        // returns "" when it is absent, and new JSONObject("") throws, which also
                        // lands in the catch.
                        String extra = eventJson.optString("extra");
                        JSONObject extraObj = new JSONObject(extra);
                        // "targetId" is passed to listeners as the device id, and the "payload"
                        // string is converted by DataConverter.parsePayload before being handed
                        // on.
                        forwardReceivePayload(ScanResultStub.this, extraObj.optString("targetId"),
                                DataConverter.parsePayload(extraObj.optString("payload")));
                    }
                } catch (Exception e) {
                    LogUtil.error(TAG, "handleMessage:" + e);
                }
                // Types outside 1 to 11 reach no branch and the message is discarded.
                return;
            }
        }
    }

    /**
     * Runs on the caller's thread, not through the handler. Each wrapper's handleBinderStateChange
     * catches listener exceptions, so one failing listener does not stop the rest.
     */
    public static void notifyBinderStateChange(boolean stateUpdate) {
        List<ListenerWrapper> tmp = new ArrayList<>(listeners);
        LogUtil.debug(TAG, "notifyBinderStateChange listener size = " + tmp.size());
        for(ListenerWrapper listener : tmp) {
            ListenerWrapper.notifyBinderState(listener, stateUpdate);
        }
    }

    /**
     * Like the other forward methods, this only delegates to the given instance, which keeps every
     * branch of handleMessage in the same shape.
     */
    public static void forwardBleDevice(ScanResultStub instance, BluetoothDevice device,
                                  final android.bluetooth.le.ScanResult bleScanResult,
                                  String configJson, long timeStamp, String bleName,
                                  String bleMacAddress) {
        instance.notifyBle(device, bleScanResult, configJson, timeStamp, bleName, bleMacAddress);
    }

    /**
     * Requires a non-null device with a non-empty address, because handleBleDevice uses that
     * address to tell first sightings from updates; bleMacAddress is passed along unchanged and is
     * not checked.
     */
    public final void notifyBle(BluetoothDevice device,
                           final android.bluetooth.le.ScanResult bleScanResult, String configJson,
                           long timeStamp, String bleName, String bleMacAddress) {
        final boolean bInValidMac = device == null;
        if(bInValidMac) {
            LogUtil.error(TAG, "notifyBle: device is null");
            return;
        }
        String mac = device.getAddress();
        if(TextUtils.isEmpty(mac)) {
            LogUtil.error(TAG, "notifyBle: mac is empty");
            return;
        }
        // The snapshot lets listeners add or remove registrations from inside their callbacks
        // without affecting this loop.
        List<ListenerWrapper> tmp = new ArrayList<>(listeners);

        for(int i = 0; i < tmp.size(); i++) {
            ListenerWrapper.notifyBleDevice(tmp.get(i), device, bleScanResult, configJson, timeStamp, bleName, bleMacAddress);
        }
    }

    public static void forwardWifiResult(ScanResultStub instance,
                                   android.net.wifi.ScanResult result, String configJson, long timeStamp) {
        instance.notifyWifi(result, configJson, timeStamp);
    }

    /**
     * Requires a non-null result with a non-empty SSID, the value handleWifiResult records for
     * each scan round.
     */
    public final void notifyWifi(android.net.wifi.ScanResult result, String configJson, long timeStamp) {
        if (result == null) {
            LogUtil.debug(TAG, "result is null");
            return;
        }
        String ssid = result.SSID;
        if(TextUtils.isEmpty(ssid)) {
            LogUtil.error(TAG, "notifyWifi: mac is empty");
            return;
        }
        List<ListenerWrapper> tmp = new ArrayList<>(listeners);
        LogUtil.debug(TAG, "listener size = " + tmp.size());
        for(int i = 0; i < tmp.size(); i++) {
            ListenerWrapper.notifyWifiResult(tmp.get(i), result, configJson, timeStamp);
        }
    }

    public static void forwardObdeToEvent(ScanResultStub instance, Bundle bundle) {
        instance.notifyObdeToEvent(bundle);
    }

    public static void forwardGenericEvent(ScanResultStub instance, String event) {
        instance.notifyGenericEvent(event);
    }

    public static void forwardDisconnected(ScanResultStub instance, String deviceId, int dataAmount, long timeStamp) {
        instance.notifyDisconnected(deviceId, dataAmount, timeStamp);
    }

    public static void forwardReceivePayload(ScanResultStub instance, String deviceId,
                                       Payload payload) {
        instance.notifyReceivePayload(deviceId, payload);
    }

    public static void forwardConnectionInfo(ScanResultStub instance, String connectionInfo, long timeStamp) {
        instance.notifyConnectionInitiated(connectionInfo, timeStamp);
    }

    public static void forwardConnectionResult(ScanResultStub instance, String connectionResult, long timeStamp) {
        instance.notifyConnectionResult(connectionResult, timeStamp);
    }

    public static void forwardTransferLayerSwitched(ScanResultStub instance, String deviceId,
                                              String switchResult, long timeStamp) {
        instance.notifyTransferLayerSwitched(deviceId, switchResult, timeStamp);
    }

    public static void forwardConnectionStateChange(ScanResultStub instance, String updateInfo) {
        instance.notifyConnectionStateChange(updateInfo);
    }

    /**
     * Delivers a type-11, action-2 payload to every registered listener in the snapshot.
     */
    public final void notifyReceivePayload(String deviceId, Payload payload) {
        List<ListenerWrapper> tmp = new ArrayList<>(listeners);
        LogUtil.debug(TAG, "notifyReceivePayload listener size = " + tmp.size());
        for(int i = 0; i < tmp.size(); i ++) {
            ListenerWrapper.notifyReceivePayload(tmp.get(i), deviceId, payload);
        }
    }

    public static void forwardFoundService(ScanResultStub instance, String scanInfo, long timestamp) {
        instance.notifyFoundService(scanInfo, timestamp);
    }

    /**
     * Type-8 data is a JSON list of NfcTouchedInfo, so this forwards to notifyNfcTouched.
     */
    public static void forwardBluetoothConnectState(ScanResultStub instance, String config,
                                              long timeStamp, int connectState, boolean isSecondCallback) {
        instance.notifyNfcTouched(config, timeStamp, connectState, isSecondCallback);
    }

    /**
     * Forwards the disconnect fields unchanged; dataAmount is -1 when the bundle lacked it.
     */
    public final void notifyDisconnected(String deviceId, int dataAmount, long timeStamp) {
        List<ListenerWrapper> tmp = new ArrayList<>(listeners);

        LogUtil.debug(TAG, "listener size = " + tmp.size());
        for(int i = 0; i < tmp.size(); i ++) {
            ListenerWrapper.notifyDisconnected(tmp.get(i), deviceId, dataAmount, timeStamp);
        }
    }

    /**
     * The same Bundle object goes to every listener, so a change one listener makes to it is
     * visible to the listeners after it.
     */
    public final void notifyObdeToEvent(Bundle bundle) {
        List<ListenerWrapper> tmp = new ArrayList<>(listeners);
        LogUtil.debug(TAG, "notifyObdeToEvent listener size = " + tmp.size());
        for(int i = 0; i < tmp.size(); i ++) {
            ListenerWrapper.notifyObdeToEvent(tmp.get(i), bundle);
        }
    }

    public final void notifyGenericEvent(String event) {
        List<ListenerWrapper> tmp = new ArrayList<>(listeners);
        LogUtil.debug(TAG, "notifyGenericEvent listener size = " + tmp.size());
        for(int i = 0; i < tmp.size(); i ++) {
            ListenerWrapper.notifyGenericEvent(tmp.get(i), event);
        }
    }

    /**
     * Calls the wrapper's instance method directly; that method catches listener exceptions, so
     * the loop always reaches every listener.
     */
    public final void notifyConnectionStateChange(String updateInfo) {
        List<ListenerWrapper> tmp = new ArrayList<>(listeners);

        LogUtil.debug(TAG, "listener size = " + tmp.size());
        for(int i = 0; i < tmp.size(); i ++) {
            tmp.get(i).notifyConnectionStateChange(updateInfo);
        }
    }

    /**
     * An empty string is skipped. A parse failure, or any exception escaping the loop, is caught
     * and logged. A null ScanInfo notifies nobody, but the snapshot is still taken and its size
     * logged.
     */
    public final void notifyFoundService(String scanInfoString, long timestamp) {
        if(TextUtils.isEmpty(scanInfoString)) {
            LogUtil.debug(TAG, "result is null");
            return;
        }
        try {
            ScanInfo scanInfo = DataConverter.parseScanInfo(scanInfoString);
            LogUtil.debug(TAG, "scanInfo  is null :" + (scanInfo == null));
            List<ListenerWrapper> tmp = new ArrayList<>(listeners);
            LogUtil.debug(TAG, "listener size = " + tmp.size());
            if(scanInfo != null) {
                for(int i = 0; i < tmp.size(); i ++) {
                    ListenerWrapper.notifyFoundService(tmp.get(i), scanInfo, timestamp);
                }
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "notifyService: e:" + e.getMessage());
        }
    }

    /**
     * Malformed JSON makes Gson throw, and this method does not catch it. For each listener,
     * isSecondCallback chooses between onNfcTouchedSecondCallback and onNfcTouched.
     */
    public final void notifyNfcTouched(String scanInfoString, long timestamp, int bluetoothConnectState, boolean isSecondCallback) {
        if(TextUtils.isEmpty(scanInfoString)) {
            LogUtil.info(TAG, "result is null");
            return;
        }
        // The anonymous TypeToken subclass keeps the generic List<NfcTouchedInfo> type, which
        // erasure would otherwise lose, so Gson builds NfcTouchedInfo elements.
        List<NfcTouchedInfo> nfcTouchedList = new Gson().fromJson(scanInfoString, new TypeToken<List<NfcTouchedInfo>>() {
        }.getType());
        LogUtil.debug(TAG, "scanInfo  is null :" + (nfcTouchedList == null));
        List<ListenerWrapper> tmp = new ArrayList<>(listeners);
        LogUtil.debug(TAG, "listener size = " + tmp.size());
        if (nfcTouchedList != null) {
            for(int i = 0; i < tmp.size(); i ++) {

                if(isSecondCallback) {
                    tmp.get(i).notifyNfcTouchedSecond(nfcTouchedList, timestamp, bluetoothConnectState);
                } else {
                    tmp.get(i).handleNfcTouched(nfcTouchedList, timestamp, bluetoothConnectState);
                }
            }
        }
    }

    /**
     * Empty input is skipped. The device id passed to each listener comes from the parsed
     * ConnectionInfo2 itself, not from a separate bundle field.
     */
    public final void notifyConnectionInitiated(final String result, final long timestamp) {
        if (TextUtils.isEmpty(result)) {
            LogUtil.debug(TAG ,"result is null");
            return;
        }
        ConnectionInfo2 connectionInfo  = new Gson().fromJson(result,ConnectionInfo2.class);
        LogUtil.debug(TAG ,"connectionInfo  is null :" + (connectionInfo == null));
        if(connectionInfo != null) {
            List<ListenerWrapper> tmp = new ArrayList<>(listeners);
            LogUtil.debug(TAG, "listener size = " + tmp.size());
            for(int i = 0; i < tmp.size(); i ++) {
                ListenerWrapper.notifyConnectionInitiated(tmp.get(i), connectionInfo.getDeviceId(), connectionInfo, timestamp);
            }
        }
    }

    /**
     * Same shape as notifyConnectionInitiated: empty input is skipped, a null parse result
     * notifies nobody, and the device id is read from the parsed ConnectionResult.
     */
    public final void notifyConnectionResult(final String result, final long timestamp) {
        if (TextUtils.isEmpty(result)) {
            LogUtil.debug(TAG ,"result is null");
            return;
        }
        ConnectionResult connectionResult  = new Gson().fromJson(result,ConnectionResult.class);
        LogUtil.debug(TAG ,"connectionResult  is null :" + (connectionResult == null));
        if(connectionResult != null) {
            List<ListenerWrapper> tmp = new ArrayList<>(listeners);
            LogUtil.debug(TAG, "listener size = " + tmp.size());
            for(int i = 0; i < tmp.size(); i ++) {
                ListenerWrapper.notifyConnectionResult(tmp.get(i), connectionResult.getDeviceId(), connectionResult, timestamp);
            }
        }
    }

    /**
     * switchResult reaches DataConverter.parseSwitchResult without an emptiness check, and every
     * listener receives whatever that call returns.
     */
    public final void notifyTransferLayerSwitched(String deviceId, String switchResult, long timestamp) {
        ObdeToContract obdeTo = DataConverter.parseSwitchResult(switchResult);
        List<ListenerWrapper> tmp = new ArrayList<>(listeners);
        LogUtil.debug(TAG, "listener size = " + tmp.size());
        for(int i = 0; i < tmp.size(); i ++) {
            ListenerWrapper.notifyTransferLayerSwitched(tmp.get(i), deviceId, obdeTo, timestamp);
        }
    }

    /**
     * Returns the list itself as the monitor, so outside code can hold the same lock that
     * onCommand and replaceListener use.
     */
    public static Object getListenerLock() {
        return listeners;
    }

    /**
     * Compares by identity (==) and removes every wrapper holding that listener, so a listener
     * registered twice is removed completely; null is ignored. It takes no lock itself;
     * replaceListener holds the list's monitor around its calls.
     */
    public static void removeListener(ObdeToEventListener listener) {
        LogUtil.debug(TAG, "remove listener : " + listener);
        if(listener != null) {
            Iterator<ListenerWrapper> it = listeners.iterator();
            while(it.hasNext()) {
                ListenerWrapper tmp = it.next();
                if(ListenerWrapper.listenerOf(tmp) == listener) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Cases: (a, null) unregisters a; (a, a) and (null, null) do nothing; (a, b) removes a and
     * adds b; (null, b) adds b. Calling it twice with (null, b) adds two wrappers, and b then
     * receives each event twice.
     */
    public static void replaceListener(ObdeToEventListener old, ObdeToEventListener newOne) {
        if(old != null && newOne == null) {
            LogUtil.debug(TAG, "unregister listener");
            synchronized (listeners) {
                removeListener(old);
            }
            return;
        }
        if(old == newOne || newOne == null) {
            LogUtil.debug(TAG, "replaceListener return, new one is " + newOne);
            return;
        }
        synchronized (listeners) {
            removeListener(old);
            // A new wrapper starts with empty address and SSID lists and zero timestamps, so its
            // first sighting of every device is reported as found.
            listeners.add(new ListenerWrapper(newOne));
            LogUtil.debug(TAG, "add listener : " + newOne);
        }
    }

    /**
     * The flag is written before listeners are notified, so a listener that reads binderConnected
     * inside its callback sees the new value.
     */
    public static void setBinderState(boolean isConnected) {
        binderConnected = isConnected;
        notifyBinderStateChange(isConnected);
    }

    /**
     * Holds one registered listener together with its own per-scan-round memory of BLE addresses
     * and Wi-Fi SSIDs. Its static notify helpers delegate to the instance handle methods.
     */
    public static class ListenerWrapper {
        public ObdeToEventListener listener;
        /**
         * Timestamp of the BLE round whose addresses are in bleAddresses; it starts at 0, so the
         * first sighting always begins a new round.
         */
        public long bleTimestamp;
        public long wifiTimestamp;
        /**
         * Addresses seen in the current BLE round; contains is a linear search, and the list is
         * cleared whenever the round timestamp changes.
         */
        public List<String> bleAddresses = new ArrayList<>();
        /**
         * SSIDs recorded in the current Wi-Fi round, cleared whenever wifiTimestamp changes.
         */
        public List<String> wifiSsids = new ArrayList<>();

        public ListenerWrapper(ObdeToEventListener listener) {
            this.listener = listener;
        }

        public final ObdeToEventListener getListener() {
            return this.listener;
        }

        public static void notifyBleDevice(ListenerWrapper wrapper, BluetoothDevice device,
                                           final android.bluetooth.le.ScanResult bleScanResult,
                                           String configJson, long timestamp, String bleName,
                                           String bleMacAddress) {
            wrapper.handleBleDevice(device, bleScanResult, configJson, timestamp, bleName, bleMacAddress);
        }

        public static void notifyWifiResult(ListenerWrapper wrapper, android.net.wifi.ScanResult result, String configJson, long timestamp) {
            wrapper.handleWifiResult(result, configJson, timestamp);
        }

        public static void notifyObdeToEvent(ListenerWrapper wrapper, Bundle bundle) {
            wrapper.handleObdeToEvent(bundle);
        }

        public static void notifyGenericEvent(ListenerWrapper wrapper, String event) {
            wrapper.handleGenericEvent(event);
        }

        public static void notifyDisconnected(ListenerWrapper wrapper, String deviceId, int dataAmount, long timeStamp) {
            wrapper.handleDisconnected(deviceId, dataAmount, timeStamp);
        }

        public static void notifyReceivePayload(ListenerWrapper wrapper, String deviceId,
                                                Payload payload) {
            wrapper.handleReceivePayload(deviceId, payload);
        }

        public static void notifyConnectionInitiated(ListenerWrapper wrapper, String deviceId, ConnectionInfo2 connectionInfo, long timestamp) {
            wrapper.handleConnectionInitiated(deviceId, connectionInfo, timestamp);
        }

        public static void notifyConnectionResult(ListenerWrapper wrapper, String deviceId, ConnectionResult connectionResult, long timestamp) {
            wrapper.handleConnectionResult(deviceId, connectionResult, timestamp);
        }

        public static void notifyTransferLayerSwitched(ListenerWrapper wrapper, String deviceId, ObdeToContract connect, long timestamp) {
            wrapper.handleTransferLayerSwitched(deviceId, connect, timestamp);
        }

        public static void notifyFoundService(ListenerWrapper wrapper, ScanInfo scanInfo, long timestamp) {
            wrapper.handleFoundService(scanInfo, timestamp);
        }

        public static void notifyBinderState(ListenerWrapper wrapper, boolean state) {
            wrapper.handleBinderStateChange(state);
        }

        /**
         * Example with rounds 100 and then 200: address A at 100 calls onFoundBleDevice and
         * onFoundBleDeviceForS; A again at 100 calls the two Update methods; B at 100 is found; A
         * at 200 clears the list and is found again. Listener exceptions are not caught here.
         */
        public final void handleBleDevice(BluetoothDevice device, final android.bluetooth.le.ScanResult bleScanResult,
                                     String configJson, long timestamp, String bleName,
                                     String bleMacAddress) {
            if(bleTimestamp != timestamp) {
                bleTimestamp = timestamp;
                bleAddresses.clear();
            }
            // The repeat check uses device.getAddress(), not the bleMacAddress argument, which is
            // passed unchanged to the ForS callbacks.
            String mac = device.getAddress();
            boolean first = !bleAddresses.contains(mac);
            LogUtil.debug(TAG, "invoke function: " + device + ", config = " + configJson);
            if(first) {
                bleAddresses.add(mac);
                this.listener.onFoundBleDevice(device, bleScanResult, configJson);
                this.listener.onFoundBleDeviceForS(bleName, bleMacAddress, bleScanResult, configJson);
            } else {
                this.listener.onBleDeviceUpdate(device, bleScanResult, configJson);
                this.listener.onBleDeviceUpdateForS(bleName, bleMacAddress, bleScanResult, configJson);
            }
        }

        /**
         * The SSID list is reset whenever a new round timestamp arrives. Unlike the BLE path there
         * is no separate update callback: every result, repeated or not, reaches
         * onFoundWifiDevice, and listener exceptions are not caught.
         */
        public final void handleWifiResult(android.net.wifi.ScanResult result, String configJson, long timestamp) {
            if (wifiTimestamp != timestamp) {
                wifiTimestamp = timestamp;
                wifiSsids.clear();
            }
            String ssid = result.SSID;
            boolean first = !wifiSsids.contains(ssid);

            LogUtil.debug(TAG, "invoke function start");
            wifiSsids.add(ssid);
            this.listener.onFoundWifiDevice(result, configJson);
            LogUtil.debug(TAG, "invoke function end :  first = " + first + ", mWifiTimeStamp = " + wifiTimestamp + ", timestamp = " + timestamp + ", configJson = " + configJson);
        }

        /**
         * As in the handlers that follow, the try/catch keeps one listener's exception from
         * stopping the loop that calls the other listeners.
         */
        public final void handleObdeToEvent(Bundle event) {
            try {
                this.listener.onObdeToEvent(event);
                LogUtil.info(TAG, "invoke function onObdeToEvent end");
            } catch (Exception e) {
                LogUtil.error(TAG, "invoke function onObdeToEvent error:" + e.toString());
            }
        }

        /**
         * timeStamp is only logged; the listener receives the device id and data amount.
         */
        public final void handleDisconnected(String deviceId, int dataAmount, long timeStamp) {
            try {
                this.listener.onDisconnected(deviceId, dataAmount);
                LogUtil.info(TAG, "invoke function onServiceDisconnected end, d=" + deviceId + ", dataAmount=" + dataAmount + ", timeStamp = " + timeStamp);
            } catch (Exception e) {
                LogUtil.error(TAG, "invoke function onServiceDisconnected error:" + e.toString());
            }
        }

        /**
         * scanInfo is used in both log lines; notifyFoundService only calls this with a non-null
         * ScanInfo.
         */
        public final void handleFoundService(ScanInfo scanInfo, long timestamp) {
            try {
                this.listener.onFoundService(scanInfo);
                LogUtil.info(TAG, "invoke function onService end " + scanInfo.toString() + ", timeStamp = " + timestamp);
            } catch (Exception e) {
                LogUtil.error(TAG, "invoke function onService error: " + e.toString() + ", " + scanInfo.toString() + ", timeStamp = " + timestamp);
            }
        }

        public final void handleConnectionInitiated(String deviceId, ConnectionInfo2 connectionInfo, long timestamp) {
            try {
                this.listener.onConnectionInitiated(deviceId, connectionInfo);
                LogUtil.info(TAG, "invoke function onServiceConnectionInitiated end, d=" + deviceId + ", connectionInfo=" + connectionInfo + ", timeStamp = " + timestamp);
            } catch (Exception e) {
                LogUtil.error(TAG, "invoke function onServiceConnectionInitiated error:" + e.toString());
            }
        }

        public final void handleConnectionResult(final String deviceId, final ConnectionResult connectionResult, final long timestamp) {
            try {
                this.listener.onConnectionResult(deviceId, connectionResult);
                LogUtil.info(TAG, "invoke function onServiceConnectionResult end, d=" + deviceId + ", connectionResult=" + connectionResult + ", timeStamp = " + timestamp);
            } catch (Exception e) {
                LogUtil.info(TAG, "invoke function onServiceConnectionResult error:" + e.toString());
            }
        }

        /**
         * The switch result is logged through DataConverter.switchResultToString after the
         * listener returns, inside the same try.
         */
        public final void handleTransferLayerSwitched(final String deviceId, final ObdeToContract obdeTo, final long timestamp) {
            try {
                this.listener.onTransferLayerSwitched(deviceId, obdeTo);
                LogUtil.info(TAG, "invoke function onServiceTransferLayerSwitched end, d=" + deviceId + ", switchResult=" + DataConverter.switchResultToString(obdeTo) + ", timeStamp = " + timestamp);
            } catch (Exception e) {
                LogUtil.error(TAG, "invoke function onServiceTransferLayerSwitched end, error:" + e.toString());
            }
        }

        public final void handleReceivePayload(final String deviceId, final Payload payload) {
            try {
                LogUtil.info(TAG, "onReceivePayload:" + deviceId);
                this.listener.onReceivePayload(deviceId, payload);
                LogUtil.info(TAG, "invoke function onReceivePayload end");
            } catch (Exception e) {
                LogUtil.error(TAG, "invoke function onReceivePayload error:" + e.toString());
            }
        }

        /**
         * Unlike its neighbours, this has no static notify helper; the outer
         * notifyConnectionStateChange calls it on each wrapper directly.
         */
        public void notifyConnectionStateChange(String updateInfo) {
            try {
                this.listener.onConnectionStateChange(updateInfo);
                LogUtil.info(TAG, "ionConnectionStateChange ");
            } catch (Exception e) {
                LogUtil.error(TAG, "invoke function onNfcTouched error:" + e.toString());
            }
        }

        public final void handleGenericEvent(String event) {
            try {
                LogUtil.info(TAG, "notifyGenericEvent:" + event);
                this.listener.onReceive(event);
                LogUtil.info(TAG, "invoke function notifyGenericEvent end");
            } catch (Exception e) {
                LogUtil.error(TAG, "invoke function notifyGenericEvent error:" + e.toString());
            }
        }

        /**
         * Used for the first NFC callback (second-callback flag false); the timestamp is only
         * logged.
         */
        public void handleNfcTouched(List<NfcTouchedInfo> nfcTouchedList, long timestamp, int bluetoothConnectState) {
            try {
                this.listener.onNfcTouched(nfcTouchedList, bluetoothConnectState);
                LogUtil.info(TAG, "invoke onNfcTouched function end " + nfcTouchedList + ", timeStamp = " + timestamp);
            } catch (Exception e) {
                LogUtil.error(TAG, "invoke function onNfcTouched error:" + e.toString());
            }
        }

        /**
         * Used when the bundle's second-callback flag is true, so onNfcTouchedSecondCallback gets
         * the list and connect state instead of onNfcTouched.
         */
        public void notifyNfcTouchedSecond(List<NfcTouchedInfo> nfcTouchedList, long timestamp, int bluetoothConnectState) {
            try {
                this.listener.onNfcTouchedSecondCallback(nfcTouchedList, bluetoothConnectState);
                LogUtil.info(TAG, "invoke onNfcTouched SecondCallback function end " + nfcTouchedList
                        + ", timeStamp = " + timestamp);
            } catch (Exception e) {
                LogUtil.error(TAG, "invoke function onNfcTouchedSecondCallback error:" + e.toString());
            }
        }

        /**
         * Called from notifyBinderStateChange on the caller's thread.
         */
        public final void handleBinderStateChange(boolean stateUpdate) {
            try {
                LogUtil.info(TAG, "onBinderStateChange:" + stateUpdate);
                this.listener.onBinderStateChanged(stateUpdate);
                LogUtil.info(TAG, "invoke function onBinderStateChange end");
            } catch (Exception e) {
                LogUtil.error(TAG, "invoke function onBinderStateChange error:" + e.toString());
            }
        }

        /**
         * removeListener uses this to match wrappers to a listener by identity.
         */
        public static ObdeToEventListener listenerOf(final ListenerWrapper wrapper) {
            return wrapper.getListener();
        }
    }
}
