package com.vivo.upnpserver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.WifiDisplay;
import android.hardware.display.WifiDisplayStatus;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.listitem.VListContent;
import com.vivo.castmodule.R;
import com.vivo.upnpserver.capture.CaptureActivity;
import com.vivo.upnpserver.utils.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.cast.LoopbackRenderer;
import app.cast.UpnpServerManager;
import app.zenleren.LoopbackReceiver;
import app.renderer.DlnaDevice;
import app.upnp.CastManager;
import app.upnp.UpnpDeviceManager;

/**
 * J02: the device search sheet lists the devices its search finds (DLNA and LeLink TVs on 127.0.0.1
 * and a TV the Wi-Fi display status reports) and picking one connects to it; its scan button opens the QR
 * scanner, and with WLAN and Bluetooth off it offers to turn them on. The Wi-Fi display side is a
 * stand-in DisplayManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h914dp-xxhdpi", shadows = DeviceSearchTest.TvDisplayManager.class)
public class DeviceSearchTest {
    private static final WifiDisplay TV = new WifiDisplay("aa:bb:cc:dd:ee:01", "Living room TV", null,
            true, true, false);

    /** The system's Wi-Fi display side: one TV in range. */
    @Implements(DisplayManager.class)
    public static class TvDisplayManager extends ShadowDisplayManager {
        @Implementation
        protected void startWifiDisplayScan() {
        }

        @Implementation
        protected void stopWifiDisplayScan() {
        }

        @Implementation
        protected WifiDisplayStatus getWifiDisplayStatus() {
            return status();
        }

        static WifiDisplayStatus status() {
            return new WifiDisplayStatus(WifiDisplayStatus.FEATURE_STATE_ON, WifiDisplayStatus.SCAN_STATE_SCANNING,
                    WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED, null, new WifiDisplay[] {TV}, null);
        }
    }

    /** No device is left connected or selected by an earlier test: the registry is one per process. */
    @Before
    public void nothingConnected() {
        UpnpDeviceManager registry = UpnpDeviceManager.getInstance();
        if (registry.getCurrentDevice() != null) {
            registry.setCurrentSelectDevice(null);
        }
        registry.setSelectingDevice(null);
    }

    /** The searches end with each test, as when its screen goes. */
    @After
    public void stopSearches() {
        CastManager.getInstance().stopSearch();
    }

    /** The search page as another screen opens it, once the user has agreed to network use. */
    private static UpnpDeviceSearchActivity openSheet(Application app) {
        return openSheet(app, new Intent(app, UpnpDeviceSearchActivity.class)).get();
    }

    private static ActivityController<UpnpDeviceSearchActivity> openSheet(Application app, Intent intent) {
        CommonUtils.markNewNetworkAccess(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // All-files access is asked of the primary shared storage.
        ShadowEnvironment.addExternalDir("sdcard");
        ActivityController<UpnpDeviceSearchActivity> page = Robolectric.buildActivity(UpnpDeviceSearchActivity.class, intent)
                .setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return page;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The title of the sheet's row, or null while there is none. */
    private static String title(Dialog sheet, int row) {
        RecyclerView.ViewHolder holder = ((RecyclerView) sheet.findViewById(R.id.devices_list))
                .findViewHolderForAdapterPosition(row);
        VListContent content = holder == null ? null : holder.itemView.findViewById(R.id.list_content);
        return content == null ? null : String.valueOf(content.getTitleView().getText());
    }

    /**
     * Opened as the home screen's search button opens it (source 2: every kind of device), with WLAN
     * and Bluetooth on: the sheet's search binds the UPnP stack and the LeLink SDK and lists the TVs
     * that answer (a DLNA renderer and a LeLink receiver on 127.0.0.1) and the Wi-Fi display TV the
     * scan reports, each titled by its name. Picking the DLNA TV connects and closes the sheet's
     * activity; reopened, the sheet lists the connected TV again and the LeLink TV its search finds anew.
     * Another app's task handed over then asks to disconnect the TV: Back cancels, and the sheet opened on
     * Disconnect leaves the page waiting through a turn of the phone.
     */
    @Test
    public void sheetListsFoundTvsAndPickingOneConnects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LoopbackRenderer dlna = new LoopbackRenderer("Bedroom TV");
        LoopbackReceiver lelink = new LoopbackReceiver(true);
        // The home screen's search has found the LeLink TV when its search button opens the sheet.
        CastManager.getInstance().startSearch(true, 2, state -> { });
        await(() -> !UpnpDeviceManager.getInstance().getDlnaZenlerenMiracastDevices().isEmpty());
        Intent fromHome = new Intent(app, UpnpDeviceSearchActivity.class).putExtra("device_search_source_key", 2);
        ActivityController<UpnpDeviceSearchActivity> sheetPage = openSheet(app, fromHome);
        UpnpDeviceSearchActivity activity = sheetPage.get();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull("the search sheet is shown", sheet);
        assertTrue(sheet.isShowing());

        await(() -> UpnpServerManager.getInstance().getUpnpService() != null);
        dlna.handTo(UpnpServerManager.getInstance().getUpnpService().get());
        // The scan reports the Wi-Fi display TV twice, as the system does.
        Intent found = new Intent(DisplayManager.ACTION_WIFI_DISPLAY_STATUS_CHANGED)
                .putExtra(DisplayManager.EXTRA_WIFI_DISPLAY_STATUS, TvDisplayManager.status());
        app.sendBroadcast(found);
        app.sendBroadcast(found);
        // DLNA first, then LeLink, then Wi-Fi display.
        await(() -> title(sheet, 2) != null);
        assertEquals("Bedroom TV", title(sheet, 0));
        assertEquals("Loopback TV", title(sheet, 1));
        assertEquals("Living room TV", title(sheet, 2));
        // Turned to landscape, the sheet keeps the TVs it found.
        RuntimeEnvironment.setQualifiers("+land");
        sheetPage.configurationChange();
        assertEquals("Bedroom TV", title(ShadowDialog.getLatestDialog(), 0));
        // The help link under the TVs opens the connection guide.
        sheet.findViewById(R.id.device_search_result_guide_layout).performClick();
        assertEquals(ConnectGuideHelpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Without all-files access a tap asks for it: Retry opens its page, and once it is given there a tap connects.
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        ((RecyclerView) sheet.findViewById(R.id.devices_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, page.intent.getAction());
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_OK, null);
        ((RecyclerView) sheet.findViewById(R.id.devices_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        await(() -> LoopbackRenderer.actions.contains("Play"));
        assertTrue("the picked TV is connected", UpnpDeviceManager.getInstance().getCurrentDevice() instanceof DlnaDevice);
        assertTrue("the sheet closes its activity", activity.isFinishing());

        openSheet(app, fromHome);
        Dialog again = ShadowDialog.getLatestDialog();
        await(() -> "Loopback TV".equals(title(again, 1)));
        assertEquals("Bedroom TV", title(again, 0));
        // The sheet's "Stop and reset" row is a snap cast's only: a TV picked from the list doesn't show it.
        assertFalse(again.findViewById(com.vivo.upnpserver.R.id.secondary_button).isShown());

        // Another app hands its task over for a result: with the TV connected the page asks "Disconnect?", and Back cancels.
        Intent fromApp = new Intent(app, BackgroundPrepareActivity.class).putExtra("task_id", 42).putExtra("task_packagename", "com.example.video");
        ActivityController<BackgroundPrepareActivity> task = Robolectric.buildActivity(BackgroundPrepareActivity.class, fromApp).setup();
        ShadowDialog.getLatestDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(task.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(task.get()).getResultCode());
        // Asked again, Disconnect opens the sheet over the page; turned while the sheet is up, the page waits on for its result.
        task = Robolectric.buildActivity(BackgroundPrepareActivity.class, fromApp).setup();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        BackgroundPrepareActivity waiting = task.pause().get();
        RuntimeEnvironment.setQualifiers("+port");
        task.configurationChange();
        assertSame(waiting, task.get());
        assertFalse(waiting.isFinishing());
        dlna.shutdown();
        lelink.close();
    }

    @Test
    public void scanButtonOpensScannerAfterTip() {
        Application app = RuntimeEnvironment.getApplication();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        UpnpDeviceSearchActivity activity = openSheet(app);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet's Cancel/FAQ/Scan row lies on screen, under its content.
        View cancel = sheet.findViewById(R.id.exit_button);
        int[] at = new int[2];
        cancel.getLocationOnScreen(at);
        assertTrue(at[1] + cancel.getHeight() <= app.getResources().getDisplayMetrics().heightPixels);
        View scan = sheet.findViewById(R.id.open_button);
        assertEquals(View.VISIBLE, scan.getVisibility());

        scan.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The first scan shows its tip; going on opens the scanner for its result.
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the scanner is opened", next);
        assertEquals(CaptureActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1, next.requestCode);
    }

    @Test
    public void withWlanAndBluetoothOffTheSheetOffersToTurnThemOn() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(false);
        // Opened by an app through the SDK (source 1): the page shows what it has without a search.
        UpnpDeviceSearchActivity activity = openSheet(app, new Intent(app, UpnpDeviceSearchActivity.class).putExtra("device_search_source_key", 1)).get();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Without BLUETOOTH_CONNECT the Bluetooth button asks for it.
        sheet.findViewById(R.id.scan_qr).performClick();
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);

        TextView button = sheet.findViewById(R.id.retry_search_device);
        TextView hint = sheet.findViewById(R.id.device_search_notfound_text);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(app.getString(R.string.search_net_btn_wlan_bt), String.valueOf(button.getText()));
        assertEquals(app.getString(R.string.search_net_desc_wlan_bt_manual), String.valueOf(hint.getText()));

        button.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(wifi.isWifiEnabled());
        assertTrue(bluetooth.isEnabled());
    }
}
