package com.vivo.upnpserver.snapcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import app.cast.WifiDisplayControllerTest;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * J29: the snap-screen control broadcast starts a silent cast; the Miracast search (the stand-in
 * DisplayManager of J15) finds the screen by its Wi-Fi display address, it is connected and the
 * result goes back by broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiDisplayControllerTest.TvDisplayManager.class)
public class SnapCastManagerTest {

    @Test
    public void silentCastConnectsTheSnapScreenAndReportsSuccess() throws Exception {
        ShadowSystemProperties.override("persist.vivo.phone.wfd", "Have_wfd");     // a phone with Wi-Fi display
        Application app = RuntimeEnvironment.getApplication();
        List<String> results = new CopyOnWriteArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getIntExtra("extra_result", -1) + " " + intent.getStringExtra("extra_device_wfd_mac"));
            }
        }, new IntentFilter("com.vivo.upnpserver.snapcast"), "com.vivo.upnpserver.snapcast.PERMISSION", null,
                Context.RECEIVER_EXPORTED);

        app.sendBroadcast(new Intent(SnapCast.ACTION_CONTROL)
                .putExtra(SnapCast.EXTRA_ACTION, 0)
                .putExtra(SnapCast.EXTRA_DEVICE_NAME, "Living room TV")
                .putExtra(SnapCast.EXTRA_WFD_MAC, "aa:bb:cc:dd:ee:ff"));
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(List.of("1 aa:bb:cc:dd:ee:ff"), results);
        assertTrue(WifiDisplayControllerTest.TvDisplayManager.calls.contains("connect aa:bb:cc:dd:ee:ff"));
        assertTrue(SnapCastManager.INSTANCE.isCastingToSnapScreen());
    }
}
