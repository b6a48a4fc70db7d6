/*
 * Sends the snap-screen control broadcast and gathers the result broadcasts as "result address"
 * strings. These check a connect, a busy refusal, a stop and a Bluetooth link loss. setUp marks
 * the phone as Wi-Fi display capable, clears the display calls the shadow records and registers
 * the result receiver. tearDown resets the singleton manager's target and flag, the selected
 * device and the shadow's display state, so one test's cast does not carry into the next.
 */
package com.vivo.upnpserver.snapcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.WifiDisplayStatus;
import android.media.AudioManager;
import android.os.Looper;

import app.cast.WifiDisplayControllerTest;
import app.upnp.UpnpDeviceManager;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/**
 * J29: the snap-screen control broadcast starts a silent cast; the Miracast search (the stand-in
 * DisplayManager of J15) finds the screen by its Wi-Fi display address, it is connected and the
 * result goes back by broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiDisplayControllerTest.TvDisplayManager.class)
public class SnapCastManagerTest {
    private Application app;
    /**
     * Filled by the result receiver with the result code, or -1 when the extra is absent, and the
     * Wi-Fi display address.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        ShadowSystemProperties.override("persist.vivo.phone.wfd", "Have_wfd");     // a phone with Wi-Fi display
        WifiDisplayControllerTest.TvDisplayManager.calls.clear();
        app = RuntimeEnvironment.getApplication();
        // The receiver requires the snapcast permission of its sender, and is exported so the
        // broadcast can reach it.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getIntExtra("extra_result", -1) + " " + intent.getStringExtra("extra_device_wfd_mac"));
            }
        }, new IntentFilter("com.vivo.upnpserver.snapcast"), "com.vivo.upnpserver.snapcast.PERMISSION", null,
                Context.RECEIVER_EXPORTED);
    }

    @After
    public void tearDown() {
        SnapCastManager.INSTANCE.clearSnapCastTarget();
        SnapCastManager.INSTANCE.clearBleOffFlag();
        UpnpDeviceManager.getInstance().setCurrentSelectDevice(null);
        WifiDisplayControllerTest.TvDisplayManager.state = WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED;
    }

    /**
     * The device name and Bluetooth address are fixed. The address ends in 01, which is the one
     * the link-loss test later disconnects.
     */
    private void control(int action, String wfdMac) {
        send(new Intent(SnapCast.ACTION_CONTROL)
                .putExtra(SnapCast.EXTRA_ACTION, action)
                .putExtra(SnapCast.EXTRA_DEVICE_NAME, "Living room TV")
                .putExtra(SnapCast.EXTRA_BLE_MAC, "AA:BB:CC:00:00:01")
                .putExtra(SnapCast.EXTRA_WFD_MAC, wfdMac));
    }

    /**
     * After the broadcast, waits until at least one new result arrives, or up to 100 rounds of 100
     * ms of looper time. before is taken after sendBroadcast, but delivery happens only while the
     * looper idles, so no result is missed.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        int before = results.size();
        for (int i = 0; i < 100 && results.size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void silentCastConnectsTheSnapScreenAndReportsSuccess() {
        // Action 0 starts a silent cast to this address. A result of 1 means success.
        control(0, "aa:bb:cc:dd:ee:ff");
        assertEquals(List.of("1 aa:bb:cc:dd:ee:ff"), results);
        assertTrue(WifiDisplayControllerTest.TvDisplayManager.calls.contains("connect aa:bb:cc:dd:ee:ff"));
        assertTrue(SnapCastManager.INSTANCE.isCastingToSnapScreen());
        assertEquals("RemoteOn=false", app.getSystemService(AudioManager.class).getParameters("RemoteOn")); // sound stays on the phone
    }

    @Test
    public void aSecondRequestIsRefusedAsBusyAndTheStopCommandEndsTheCast() {
        control(0, "aa:bb:cc:dd:ee:ff");
        control(0, "11:22:33:44:55:66");
        control(3, null);
        // Worked trace: the first request connects, giving 1. The second, to another address, is
        // refused as busy, giving 4, while the first cast stays. Stop, action 3, sent with a null
        // address, reports 2 with the address still connected.
        assertEquals(List.of("1 aa:bb:cc:dd:ee:ff", "4 11:22:33:44:55:66", "2 aa:bb:cc:dd:ee:ff"), results);
        assertTrue(WifiDisplayControllerTest.TvDisplayManager.calls.contains("disconnect"));
        assertFalse(SnapCastManager.INSTANCE.isCastingToSnapScreen());
    }

    @Test
    public void losingTheSnapScreensBluetoothLinkEndsTheCast() {
        control(0, "aa:bb:cc:dd:ee:ff");
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        // A plain idle is used because no result is expected. send would otherwise wait out its
        // full 10 seconds.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("AA:BB:CC:00:00:02")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SnapCastManager.INSTANCE.isCastingToSnapScreen());      // another device's link

        // This link has the address the cast was started with, so a result broadcast is expected
        // and send waits for it.
        send(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("AA:BB:CC:00:00:01")));
        assertEquals(List.of("1 aa:bb:cc:dd:ee:ff", "2 aa:bb:cc:dd:ee:ff"), results);
        assertTrue(WifiDisplayControllerTest.TvDisplayManager.calls.contains("disconnect"));
        assertNull(ShadowToast.getLatestToast());                              // ended on purpose: no "disconnected" toast
    }
}
