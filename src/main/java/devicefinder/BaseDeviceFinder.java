package devicefinder;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;

import com.vivo.connect.transfer.Payload;
import com.vivo.obvezo.nfc.NfcTouchedInfo;

import java.util.List;

import connect.ConnectionInfo2;
import connect.ConnectionResult;
import connect.ObdeToContract;
import discovery.ScanInfo;
import impl.FoundDeviceImpl;

/**
 * The device finder: one instance for the app, made at start-up (UpnpApplication) and found again by
 * whoever routes the finder's events (ObdeToImpl). Its implementation, impl.FoundDeviceImpl, hands the
 * listener to the scan-result stub, which calls it back for every scan, connection and NFC event.
 */
public abstract class BaseDeviceFinder {

    private static BaseDeviceFinder sInstance;
    private static Context sContext;

    /** Makes the app's finder (once) with the application's context. */
    public static synchronized BaseDeviceFinder create() {
        if (sInstance == null) {
            sInstance = new FoundDeviceImpl(sContext);
        }
        return sInstance;
    }

    public static synchronized BaseDeviceFinder getInstance(Context context) {
        if (sContext == null && context != null) {
            sContext = context.getApplicationContext();
        }
        return create();
    }

    public abstract void setResultListener(ObdeToEventListener eventListener);

    /** Adds a listener beside the one that is set; both hear every event. */
    public abstract void addListener(ObdeToEventListener eventListener);

    /** The finder's events; each one is optional to handle. */
    public abstract static class ObdeToEventListener {

        public void onFoundBleDevice(BluetoothDevice device, android.bluetooth.le.ScanResult scanResult, String configJson) {
        }

        public void onFoundBleDeviceForS(String bleName, String bleMac, android.bluetooth.le.ScanResult scanResult, String configJson) {
        }

        public void onBleDeviceUpdate(BluetoothDevice device, android.bluetooth.le.ScanResult scanResult, String configJson) {
        }

        public void onBleDeviceUpdateForS(String bleName, String bleMac, android.bluetooth.le.ScanResult scanResult, String configJson) {
        }

        public void onFoundWifiDevice(android.net.wifi.ScanResult scanResult, String configJson) {
        }

        public void onObdeToEvent(Bundle bundle) {
        }

        public void onDisconnected(String deviceId, int dataAmount) {
        }

        public void onFoundService(ScanInfo scanInfo) {
        }

        public void onConnectionInitiated(String deviceId, ConnectionInfo2 connectionInfo) {
        }

        public void onConnectionResult(String deviceId, ConnectionResult connectionResult) {
        }

        public void onTransferLayerSwitched(String deviceId, ObdeToContract contract) {
        }

        public void onReceivePayload(String deviceId, Payload payload) {
        }

        public void onConnectionStateChange(String updateInfo) {
        }

        public void onReceive(String event) {
        }

        public void onNfcTouched(List<NfcTouchedInfo> touchedInfos, int bluetoothConnectState) {
        }

        public void onNfcTouchedSecondCallback(List<NfcTouchedInfo> touchedInfos, int bluetoothConnectState) {
        }

        public void onBinderStateChanged(boolean bound) {
        }
    }
}
