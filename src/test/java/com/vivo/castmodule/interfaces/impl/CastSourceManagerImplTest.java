package com.vivo.castmodule.interfaces.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.vivo.castmodule.HttpServer;
import com.vivo.castmodule.NetworkUtils2;
import com.vivo.castmodule.common.p2p.P2PManager;
import com.vivo.castmodule.source.MediaProjectionActivity;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.obvezo.VivoConnectService;
import com.vivo.upnpserver.application.UpnpApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.device.RemoteDevice2;
import app.upnp.CastManager;
import app.upnp.UpnpDeviceManager;
import browse.DeviceSearchListener;

/**
 * J19 (phone side): a phone that casts to pads, two pads nearby (named to the connection service's stand-in) and
 * the mirror address 127.0.0.1. The pad search (CastManager, flag 8) lists both and brings up the connection
 * service's prompt. Refused, a tap on a pad starts no cast; allowed, a tap connects,
 * the projection consent starts the mirror server on 127.0.0.1 and the pad's disconnect ends the link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CastSourceManagerImplTest.PadCastingPhone.class)
public class CastSourceManagerImplTest {
    /** A phone that casts to pads and PCs: the system says so before the app starts. */
    public static class PadCastingPhone extends UpnpApplication {
        @Override
        public void onCreate() {
            ShadowSystemProperties.override("sys.castdisplay.support", "yes");
            super.onCreate();
        }
    }

    /** The screen projection that the system's capture consent hands back. */
    private static class ProjectionGrant extends IMediaProjection.Stub {
        public void start(IMediaProjectionCallback callback) {
        }

        public void stop() {
        }

        public boolean canProjectAudio() {
            return true;
        }

        public boolean canProjectVideo() {
            return true;
        }

        public boolean canProjectSecureVideo() {
            return false;
        }

        public int applyVirtualDisplayFlags(int flags) {
            return flags;
        }

        public void registerCallback(IMediaProjectionCallback callback) {
        }

        public void unregisterCallback(IMediaProjectionCallback callback) {
        }

        public ActivityOptions.LaunchCookie getLaunchCookie() {
            return null;
        }

        public int getTaskId() {
            return -1;
        }

        public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) {
        }

        public void setTaskId(int taskId) {
        }

        public boolean isValid() {
            return true;
        }

        public void notifyVirtualDisplayCreated(int displayId) {
        }
    }

    @After
    public void tearDown() {
        HttpServer.getInstance().stop();
        System.clearProperty(VivoConnectService.PEERS_PROPERTY);
        System.clearProperty(NetworkUtils2.P2P_ADDRESS_PROPERTY);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Answers the connection service's prompt (may the app find and connect to nearby devices?). */
    private static void answerPrompt(int button) throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RemoteDevice2 pad(String name) {
        return UpnpDeviceManager.getInstance().getVivoCastDevices().stream()
                .filter(device -> name.equals(device.getName())).findFirst().orElse(null);
    }

    /** What a tap on the pad's row does (DeviceListViewUtils.onItemClick). */
    private static void tap(RemoteDevice2 device) {
        device.setReady(true);
        UpnpDeviceManager.getInstance().setSelectingDevice(device);
        device.onDisconnected(2);
    }

    @Test
    public void searchListsPadsAndAllowedTapCastsToOne() throws Exception {
        System.setProperty(VivoConnectService.PEERS_PROPERTY, "pad-1|Study pad|1,pad-2|Lounge pad|1");
        System.setProperty(NetworkUtils2.P2P_ADDRESS_PROPERTY, "127.0.0.1");
        try (ServerSocket probe = new ServerSocket(0)) {
            GlobalSettings.sSourceConfig.setPort(probe.getLocalPort());
        }
        Application app = RuntimeEnvironment.getApplication();
        // The vendor's connection service, as installed on the phone.
        ComponentName obvezo = new ComponentName("com.vivo.obvezo", "com.vivo.obvezo.VivoConnectService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.vivo.obvezo.action.VIVO_CONNECT_SERVICE").setComponent(obvezo), obvezo,
                Robolectric.setupService(VivoConnectService.class).onBind(null));
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);

        DeviceSearchListener search = state -> {
        };
        CastManager.getInstance().startSearch(true, 8, search);
        answerPrompt(DialogInterface.BUTTON_NEGATIVE);
        await(() -> pad("Lounge pad") != null);
        List<String> names = UpnpDeviceManager.getInstance().getVivoCastDevices().stream()
                .map(RemoteDevice2::getName).sorted().collect(Collectors.toList());
        assertEquals(List.of("Lounge pad", "Study pad"), names);

        // Not allowed: the service refuses the connect; the app gives up after its 32 s and casts nothing.
        tap(pad("Study pad"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(33));
        assertEquals(2, P2PManager.getInstance().getDeviceConnectStatus());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Searching again asks again; allowed, the tap connects and asks for the screen projection.
        CastManager.getInstance().stopSearch(search);
        CastManager.getInstance().startSearch(true, 8, search);
        answerPrompt(DialogInterface.BUTTON_POSITIVE);
        await(() -> pad("Study pad") != null);
        tap(pad("Study pad"));
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent consent = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaProjectionActivity.class.getName(), consent.getComponent().getClassName());
        assertEquals(0, P2PManager.getInstance().getDeviceConnectStatus());
        assertEquals("127.0.0.1", P2PManager.getInstance().getConnectionDeviceInfo().getRemoteIpAddress());

        MediaProjectionActivity projection = Robolectric.buildActivity(MediaProjectionActivity.class, consent).setup().get();
        await(() -> shadowOf(projection).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult capture = shadowOf(projection).getNextStartedActivityForResult();
        Intent granted = new Intent();
        granted.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new ProjectionGrant().asBinder());
        shadowOf(projection).receiveResult(capture.intent, Activity.RESULT_OK, granted);
        await(() -> HttpServer.getInstance().isStarted());
        try (Socket mirror = new Socket("127.0.0.1", GlobalSettings.sSourceConfig.getPort())) {
            assertTrue(mirror.isConnected());
        }

        pad("Study pad").disconnect();
        await(() -> P2PManager.getInstance().getDeviceConnectStatus() == 2);
    }
}
