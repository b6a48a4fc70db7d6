package app.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.WifiDisplay;
import android.hardware.display.WifiDisplayStatus;
import android.view.Display;

import app.device.RemoteDevice2;
import app.renderer.MiracastDevice;
import app.upnp.UpnpDeviceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDisplayManager;

/**
 * J15: Miracast scan, connect and disconnect run through WifiDisplayController to DisplayManager's
 * Wi-Fi display calls; the TV side is a stand-in DisplayManager that records the calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiDisplayControllerTest.TvDisplayManager.class)
public class WifiDisplayControllerTest {
    private static final WifiDisplay TV = new WifiDisplay("aa:bb:cc:dd:ee:ff", "Living room TV", null,
            true, true, false);

    /** Stand-in for the system's Wi-Fi display side: one TV in range, connected on request. */
    @Implements(DisplayManager.class)
    public static class TvDisplayManager extends ShadowDisplayManager {
        public static final List<String> calls = new ArrayList<>();
        public static int state = WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED;
        private static int tvDisplayId = -1;

        /** While connected, the TV is the one presentation display, as the platform adds it. */
        @Implementation
        protected Display[] getDisplays(String category) {
            if (!DisplayManager.DISPLAY_CATEGORY_PRESENTATION.equals(category)) {
                return new Display[] {getDisplay(Display.DEFAULT_DISPLAY)};
            }
            if (state != WifiDisplayStatus.DISPLAY_STATE_CONNECTED) {
                return new Display[0];
            }
            if (tvDisplayId < 0) {
                tvDisplayId = ShadowDisplayManager.addDisplay("w960dp-h540dp-land");
                shadowOf(getDisplay(tvDisplayId)).setFlags(Display.FLAG_PRESENTATION);
            }
            return new Display[] {getDisplay(tvDisplayId)};
        }

        private static Display getDisplay(int id) {
            return ((DisplayManager) RuntimeEnvironment.getApplication().getSystemService(Context.DISPLAY_SERVICE))
                    .getDisplay(id);
        }

        @Implementation
        protected void startWifiDisplayScan() {
            calls.add("scan");
            announce(WifiDisplayStatus.SCAN_STATE_SCANNING);
            announce(WifiDisplayStatus.SCAN_STATE_NOT_SCANNING);
        }

        @Implementation
        protected void stopWifiDisplayScan() {
            calls.add("stopScan");
        }

        @Implementation
        protected void connectWifiDisplay(String address) {
            calls.add("connect " + address);
            state = WifiDisplayStatus.DISPLAY_STATE_CONNECTING;
            announce(WifiDisplayStatus.SCAN_STATE_NOT_SCANNING);
            state = WifiDisplayStatus.DISPLAY_STATE_CONNECTED;
            announce(WifiDisplayStatus.SCAN_STATE_NOT_SCANNING);
        }

        @Implementation
        protected void disconnectWifiDisplay() {
            calls.add("disconnect");
            state = WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED;
            announce(WifiDisplayStatus.SCAN_STATE_NOT_SCANNING);
        }

        /** Each change goes to the apps as the platform's status broadcast. */
        private static void announce(int scanState) {
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent("android.hardware.display.action.WIFI_DISPLAY_STATUS_CHANGED")
                            .putExtra("android.hardware.display.extra.WIFI_DISPLAY_STATUS", status(scanState)));
        }

        private static WifiDisplayStatus status(int scanState) {
            return new WifiDisplayStatus(WifiDisplayStatus.FEATURE_STATE_ON, scanState,
                    state, state == WifiDisplayStatus.DISPLAY_STATE_CONNECTED ? TV : null,
                    new WifiDisplay[] {TV}, null);
        }

        @Implementation
        protected WifiDisplayStatus getWifiDisplayStatus() {
            return status(WifiDisplayStatus.SCAN_STATE_NOT_SCANNING);
        }
    }

    @Test
    public void foundTvIsConnectedAndDisconnectedThroughDisplayManager() {
        Context context = RuntimeEnvironment.getApplication();
        WifiDisplayController controller = WifiDisplayController.getInstance();
        controller.startWifiDisplayScan2();
        controller.initWifiDisplays2();
        controller.stopWifiDisplayScan2();

        RemoteDevice2 found = UpnpDeviceManager.getInstance().getMiracastDevice("aa:bb:cc:dd:ee:ff");
        assertTrue(found instanceof MiracastDevice);
        MiracastDevice tv = (MiracastDevice) found;
        assertEquals("Living room TV", tv.getName());              // what the panels say it is
        assertFalse(WifiDisplayController.isCasting(context));

        tv.startMiracast(context);
        assertTrue(WifiDisplayController.isCasting(context));
        assertFalse(controller.isDifferentActiveDevice(tv));
        tv.stopMiracast(context);
        assertFalse(WifiDisplayController.isCasting(context));
        assertEquals(List.of("scan", "stopScan", "connect aa:bb:cc:dd:ee:ff", "disconnect"), TvDisplayManager.calls);
    }
}
