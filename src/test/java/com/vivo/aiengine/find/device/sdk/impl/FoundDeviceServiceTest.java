/*
 * Plays the engine side of FoundDeviceService: a listener is set on the app's BaseDeviceFinder
 * singleton, the service is created with Robolectric and onBind is called directly, and result
 * bundles go in through the IScanResultCallback interface it returns. The listener turns each
 * callback into a string in one list, which the tests read after idling the main looper. Creating
 * the service reports bound true and destroying it reports bound false; a type-3 bundle reports a
 * service from its config_json, and type-1 bundles report a BLE device as found or updated by scan
 * round.
 */
package com.vivo.aiengine.find.device.sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import devicefinder.BaseDeviceFinder;
import discovery.ScanInfo;
import obdeto.IScanResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** J26: the AI engine binds FoundDeviceService and hands scan results in; the app's finder hears them. */
@RunWith(RobolectricTestRunner.class)
public class FoundDeviceServiceTest {
    /**
     * A plain list, read only after the main looper has been idled.
     */
    private final List<String> events = new ArrayList<>();
    private final BaseDeviceFinder.ObdeToEventListener listener = new BaseDeviceFinder.ObdeToEventListener() {
        @Override
        public void onFoundService(ScanInfo scanInfo) {
            events.add("service " + scanInfo.getDeviceId() + " " + scanInfo.getServiceId());
        }

        @Override
        public void onFoundBleDevice(BluetoothDevice device, android.bluetooth.le.ScanResult result, String config) {
            events.add("found " + device.getAddress());
        }

        @Override
        public void onBleDeviceUpdate(BluetoothDevice device, android.bluetooth.le.ScanResult result, String config) {
            events.add("update " + device.getAddress());
        }

        @Override
        public void onBinderStateChanged(boolean bound) {
            events.add("bound " + bound);
        }
    };
    private ServiceController<FoundDeviceService> controller;

    private IScanResultCallback bindAsEngine() {
        // The listener goes on before the service is created, so the bound true event is not
        // missed.
        BaseDeviceFinder.getInstance(RuntimeEnvironment.getApplication()).setResultListener(listener);
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), FoundDeviceService.class.getName());
        controller = Robolectric.buildService(FoundDeviceService.class, intent).create();
        // onBind is called directly instead of through bindService; asInterface on this in-process
        // binder gives calls that go straight to the service's stub.
        IBinder binder = controller.get().onBind(intent);
        return IScanResultCallback.Stub.asInterface(binder);
    }

    @After
    public void tearDown() {
        BaseDeviceFinder.getInstance(RuntimeEnvironment.getApplication()).setResultListener(null);
    }

    /**
     * A BLE result bundle: type 1, the device as a parcelable, and a timestamp that the finder
     * treats as the scan round.
     */
    private static Bundle ble(BluetoothDevice device, long round) {
        Bundle b = new Bundle();
        b.putInt("type", 1);
        b.putParcelable("device", device);
        b.putLong("timestamp", round);
        return b;
    }

    @Test
    public void foundServiceReachesTheFinder() throws Exception {
        IScanResultCallback engine = bindAsEngine();
        Bundle found = new Bundle();
        found.putInt("type", 3);
        // The finder takes device_id and service_id from this JSON, which the event pad-7 cast
        // shows.
        found.putString("config_json", "{\"device_id\":\"pad-7\",\"service_id\":\"cast\",\"device_type\":2}");
        engine.onDeviceInfo(found);
        shadowOf(Looper.getMainLooper()).idle();
        // Destroyed after idling, so the service event is delivered before bound false.
        controller.destroy();

        assertEquals(List.of("bound true", "service pad-7 cast", "bound false"), events);
    }

    @Test
    public void bleResultsAreFoundOncePerScanRound() throws Exception {
        IScanResultCallback engine = bindAsEngine();
        BluetoothDevice pad = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:01");
        engine.onDeviceInfo(ble(pad, 100));
        // The same device in the same round (timestamp 100) is an update; a new round (200) makes
        // it a found device again.
        engine.onDeviceInfo(ble(pad, 100));
        engine.onDeviceInfo(ble(pad, 200));
        Bundle noType = new Bundle();
        noType.putString("config_json", "{}");
        // A bundle without a type adds no event.
        engine.onDeviceInfo(noType);
        shadowOf(Looper.getMainLooper()).idle();

        // Removed first because this test is about the BLE events, not the bind event.
        assertTrue(events.remove("bound true"));
        assertEquals(List.of("found AA:BB:CC:DD:EE:01", "update AA:BB:CC:DD:EE:01", "found AA:BB:CC:DD:EE:01"), events);
    }
}
