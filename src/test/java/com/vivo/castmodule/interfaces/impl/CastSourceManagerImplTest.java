package com.vivo.castmodule.interfaces.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.IMediaProjection;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.listitem.VListContent;

import com.vivo.castmodule.HttpServer;
import com.vivo.castmodule.NetworkUtils2;
import com.vivo.castmodule.R;
import com.vivo.castmodule.common.p2p.P2PManager;
import com.vivo.castmodule.permission.PermissionActivity;
import com.vivo.castmodule.source.MediaProjectionActivity;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.obvezo.VivoConnectService;
import com.vivo.upnpserver.activity.UpnpDeviceSearchActivity;
import com.vivo.upnpserver.activity.UpnpMainActivity;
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

import java.lang.reflect.Proxy;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.upnp.UpnpDeviceManager;

/**
 * J19 (phone side): a phone that casts to pads, two pads nearby (named to the connection service's stand-in) and
 * the mirror address 127.0.0.1. Started from the launcher, the home screen and its search sheet list both by name,
 * and the connection service asks. Refused, a tap on a pad's row starts no cast; allowed, a tap connects, the
 * microphone (refused, then allowed in the settings that its prompt opens) and the projection consent start the mirror
 * server on 127.0.0.1 and the pad's disconnect ends the link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CastSourceManagerImplTest.PadCastingPhone.class, qualifiers = "w411dp-h914dp-xxhdpi")
public class CastSourceManagerImplTest {
    /** A phone that casts to pads and PCs: the system says so before the app starts. */
    public static class PadCastingPhone extends UpnpApplication {
        @Override
        public void onCreate() {
            ShadowSystemProperties.override("sys.castdisplay.support", "yes");
            super.onCreate();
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

    /**
     * WLAN and Bluetooth on, and the vendor's connection service installed (its stand-in), finding the peers named
     * ("deviceId|name|type", joined by commas) at 127.0.0.1; the search sheet's permissions granted (J17's test too).
     */
    public static void nearby(Application app, String peers) {
        System.setProperty(VivoConnectService.PEERS_PROPERTY, peers);
        System.setProperty(NetworkUtils2.P2P_ADDRESS_PROPERTY, "127.0.0.1");
        ComponentName obvezo = new ComponentName("com.vivo.obvezo", "com.vivo.obvezo.VivoConnectService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.vivo.obvezo.action.VIVO_CONNECT_SERVICE").setComponent(obvezo), obvezo,
                Robolectric.setupService(VivoConnectService.class).onBind(null));
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The search sheet that the home screen's search button opens. */
    private static RecyclerView openSheet(UpnpMainActivity home) {
        home.findViewById(R.id.device_search_icon).performClick();
        Robolectric.buildActivity(UpnpDeviceSearchActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            rows = shown.findViewById(R.id.devices_list) != null ? shown.findViewById(R.id.devices_list) : rows;
        }
        return rows;
    }

    /** The row or card that names the pad, or null while there is none. */
    private static View row(RecyclerView rows, String name) {
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(i);
            VListContent content = holder == null ? null : holder.itemView.findViewById(R.id.list_content);
            if (content != null && name.contentEquals(content.getTitleView().getText())) {
                return holder.itemView;
            }
        }
        return null;
    }

    @Test
    public void searchListsPadsAndAllowedTapCastsToOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        nearby(app, "pad-1|Study pad|1,pad-2|Lounge pad|1");

        // From the launcher, through the privacy consent: the home screen's search finds both pads and brings up the
        // connection service's prompt; its search button opens the sheet, which lists them too and asks again.
        UpnpMainActivity home = Robolectric.buildActivity(UpnpMainActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, UpnpMainActivity.class.getName())).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        answerPrompt(DialogInterface.BUTTON_NEGATIVE);
        RecyclerView cards = home.findViewById(R.id.device_list_view);
        await(() -> row(cards, "Study pad") != null && row(cards, "Lounge pad") != null);
        RecyclerView sheet = openSheet(home);
        answerPrompt(DialogInterface.BUTTON_NEGATIVE);
        await(() -> row(sheet, "Study pad") != null && row(sheet, "Lounge pad") != null);

        // Not allowed: the service refuses the connect; the app gives up after its 32 s and casts nothing.
        row(sheet, "Study pad").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(33));
        assertEquals(2, P2PManager.getInstance().getDeviceConnectStatus());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The sheet opened again searches again and asks again; allowed, a tap connects and asks for the projection.
        RecyclerView again = openSheet(home);
        answerPrompt(DialogInterface.BUTTON_POSITIVE);
        await(() -> row(again, "Study pad") != null);
        row(again, "Study pad").performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent consent = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaProjectionActivity.class.getName(), consent.getComponent().getClassName());
        assertEquals(0, P2PManager.getInstance().getDeviceConnectStatus());
        assertEquals("127.0.0.1", P2PManager.getInstance().getConnectionDeviceInfo().getRemoteIpAddress());

        MediaProjectionActivity projection = Robolectric.buildActivity(MediaProjectionActivity.class, consent).setup().get();
        // The microphone not yet allowed: refused when asked, the cast's prompt (its title too) leads to the settings,
        // where it is allowed, and the cast goes on to the capture consent.
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        await(() -> shadowOf(permission).peekNextStartedActivityForResult() != null);
        shadowOf(permission).receiveResult(shadowOf(permission).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.RECORD_AUDIO})
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Permission request", ((TextView) prompt.findViewById(R.id.tv_title)).getText().toString());
        prompt.findViewById(R.id.bt_submit).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(permission).receiveResult(shadowOf(permission).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        await(() -> shadowOf(projection).peekNextStartedActivityForResult().requestCode == 1000);
        ShadowActivity.IntentForResult capture = shadowOf(projection).getNextStartedActivityForResult();
        Intent granted = new Intent();
        // The screen projection that the system's capture consent hands back (a stand-in: the host has no screen).
        Binder projectionToken = new Binder();
        projectionToken.attachInterface((IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> method.getReturnType() == boolean.class
                        ? true : method.getReturnType() == int.class ? 0 : null), IMediaProjection.Stub.DESCRIPTOR);
        granted.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", projectionToken);
        shadowOf(projection).receiveResult(capture.intent, Activity.RESULT_OK, granted);
        await(() -> HttpServer.getInstance().isStarted());
        try (Socket mirror = new Socket("127.0.0.1", GlobalSettings.sSourceConfig.getPort())) {
            assertTrue(mirror.isConnected());
        }

        // The pad's Disconnect (the connect bar's, once the pad shows the first frame, which needs a screen encoder).
        UpnpDeviceManager.getInstance().getSelectingDevice().disconnect();
        await(() -> P2PManager.getInstance().getDeviceConnectStatus() == 2);
    }
}
