/*
 * Sends system broadcasts through the Robolectric application and checks that the receivers the
 * application registers react to them. A hotspot state change should reach a device-list listener.
 * Bluetooth turning on should reach the session holder's callback. A cast-disconnect broadcast
 * should be handled without an exception. A failed P2P connection should be recorded against the
 * TV's address. Each test sends its intent and then idles the main looper, so the queued receiver
 * has run before the assertions. The shadow named in the config answers the display manager's
 * Wi-Fi display calls.
 */
package com.vivo.upnpserver.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import com.vivo.upnpserver.application.UpnpApplication;

import app.cast.WifiDisplayController;
import app.cast.WifiDisplayControllerTest;
import app.device.RemoteDevice2;
import app.upnp.UpnpDeviceManager;
import callback.AdapterStateCallback;
import callback.ObdeToObserver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J14: the receivers the application registers act on the system broadcasts they listen for. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiDisplayControllerTest.TvDisplayManager.class) // the TV on the Wi-Fi display side (J15)
public class SystemBroadcastsTest {
    @Test
    public void hotspotChangeRefreshesTheDeviceList() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        // The listener is added to the singleton device manager and records one entry per list
        // callback. The size of heard therefore counts how many refreshes reached it.
        UpnpDeviceManager.getInstance().addDeviceListener(new ObdeToObserver() {
            @Override
            public int getDeviceFlag() {
                return 7;
            }

            @Override
            public void onDeviceListChanged(List<RemoteDevice2> devices) {
                heard.add("list");
            }
        });
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 12));
        // Broadcast receivers run on the main looper. Idling it is what delivers the broadcast
        // before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, heard.size());                  // enabling (12) is only logged
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());                  // enabled (13) refreshes
    }

    @Test
    public void bluetoothOnReachesTheWaitingScreen() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        // The callback replaces the application's session holder, so a STATE_ON broadcast that
        // gets through shows up as the single entry "on".
        UpnpApplication.getInstance().setSessionHolder(new AdapterStateCallback() {
            @Override
            public void onAdapterOn() {
                heard.add("on");
            }
        });
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("on"), heard);
    }

    /** The cast disconnect (also sent when a PC suite ends Miracast) on a phone without pad/PC casting. */
    @Test
    public void castDisconnectWithoutPadCastingLeavesTheAppRunning() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app's receivers. There is no assertion, so the test
        // passes as long as handling the broadcast, and anything it posts within one second of
        // looper time, raises nothing.
        app.sendBroadcast(new Intent("com.vivo.cast.ACTION_DISCONNECT").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A Miracast connect whose P2P group creation fails is remembered: the next connect to that TV goes by owner. */
    @Test
    public void failedP2pGroupIsRememberedForTheTv() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiDisplayController.getInstance().initWifiDisplays2();
        UpnpDeviceManager.getInstance().connectDevice("aa:bb:cc:dd:ee:ff", 2);
        // Each round advances the main looper by 100 ms and sleeps 20 ms of real time. This lets
        // work started by connectDevice on other threads post back and be processed, giving 20
        // rounds in all.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The connection-changed broadcast carries a FAILED, DISCONNECTED network info plus extras
        // naming group creation as the failed step and the phone as not group owner. This is the
        // case the receiver is expected to record for the TV selected above.
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.FAILED, 13, 0, true, NetworkInfo.State.DISCONNECTED))
                .putExtra("vivo_p2p_failed_step", "group_created_failed").putExtra("vivo_p2p_is_group_owner", 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The same address passed to connectDevice must now be flagged to connect by group owner.
        assertTrue(UpnpDeviceManager.getInstance().needConnectByGo("aa:bb:cc:dd:ee:ff"));
    }
}
