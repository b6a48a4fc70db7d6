/*
 * Tests the document cast under Robolectric with the TvDisplayManager shadow from
 * WifiDisplayControllerTest, looking the TV up by the address aa:bb:cc:dd:ee:ff. In each test the
 * TV is found through WifiDisplayController and the office app pushes a document through the SDK
 * service's binder with a raw Parcel transaction. The expected outcome depends on the TV's state:
 * with a connected Miracast TV, the cast starts with its panel; with no TV, the search opens and
 * the cast starts once one connects. After changeDevice and a reconnect the cast is kept, and a
 * DLNA TV brings a prompt to leave it, then the search. tearDown resets the selected device and
 * the shadow's static connection state so they do not carry into the next test.
 */
package app.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.hardware.display.DisplayManager;
import android.hardware.display.WifiDisplayStatus;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import app.device.RemoteDevice2;
import app.ralvemex.DocumentCastPanel;
import app.renderer.MiracastDevice;
import app.upnp.UpnpDeviceManager;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.activity.UpnpDeviceSearchActivity;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.cling.devicesearch.UpnpDeviceService;
import com.vivo.upnpserver.receiver.MediaPushReceiver;
import com.vivo.upnpserver.sdk.UpnpSdkService;

import com.torviria.widget.dialog.h_2;

import history.HistoryManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * J24: the office app hands a document to the media push SDK while the phone mirrors to a TV over
 * Miracast (the stand-in DisplayManager of J15); the document cast starts and the cast
 * notification's panel button brings up the document panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiDisplayControllerTest.TvDisplayManager.class)
public class DocumentPushBizTest {

    @After
    public void tearDown() {
        DocumentPushBiz.getInstance(RuntimeEnvironment.getApplication()).stopPushMedia2();
        UpnpDeviceManager.getInstance().setCurrentSelectDevice(null);
        // The shadow's connection state is a static field, so it is put back to not connected for
        // the next test.
        WifiDisplayControllerTest.TvDisplayManager.state = WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED;
    }

    /**
     * Starts a scan, refreshes the displays and stops the scan, so the display the controller
     * reports is registered with UpnpDeviceManager, then looks the TV up by its address.
     */
    private static MiracastDevice tvInRange(Application app) {
        WifiDisplayController controller = WifiDisplayController.getInstance();
        controller.startWifiDisplayScan2();
        controller.initWifiDisplays2();
        controller.stopWifiDisplayScan2();
        return (MiracastDevice) UpnpDeviceManager.getInstance().getMiracastDevice("aa:bb:cc:dd:ee:ff");
    }

    /** The office app (same signature, holding the storage permission) hands a document to the SDK. */
    private static IBinder officeAppPushes(Application app, String name) throws Exception {
        // The SDK call comes from this process's uid. Mapping that uid to this package and giving
        // the package the signature below makes the caller look like the office app.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        self.signatures = new Signature[] {new Signature("3082aa01")};
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        // The service is built and created with this intent and its binder is taken from onBind,
        // so transact runs in-process on the test thread.
        Intent intent = new Intent(app, UpnpSdkService.class).putExtra("enter_type", 0);
        IBinder sdk = Robolectric.buildService(UpnpSdkService.class, intent).create().get().onBind(intent);

        // A three-byte file under the app's files directory, so the path handed to the SDK points
        // at a real file.
        File doc = new File(app.getFilesDir(), name);
        Files.write(doc.toPath(), new byte[] {1, 2, 3});
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The token must match the service's interface descriptor, or the generated stub rejects
        // the call; the document's path is the only argument after it.
        data.writeInterfaceToken("com.vivo.upnpserver.sdk.IUpnpSdkService");
        data.writeString(doc.getPath());
        assertTrue(sdk.transact(17, data, reply, 0));                 // pushDocument
        // Rethrows any exception the service wrote into the reply, so a failure inside
        // pushDocument fails the test here.
        reply.readException();
        // Runs the main-thread work the push posted before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
        return sdk;
    }

    @Test
    public void officeDocumentIsCastToTheMirroringTvWithItsPanel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MiracastDevice tv = tvInRange(app);
        // The TV is connected and made the current selection before the document arrives.
        tv.startMiracast(app);
        UpnpDeviceManager.getInstance().setCurrentSelectDevice(tv);

        officeAppPushes(app, "plan.docx");
        // A push type of 3 is taken as the document cast having started; the search intent in the
        // next test carries the same 3.
        assertEquals(3, UpnpApplication.getInstance().getCurrentPushType());

        // An explicit intent sends the panel action straight to MediaPushReceiver, as the cast
        // notification's button does.
        app.sendBroadcast(new Intent(app, MediaPushReceiver.class).setAction("com.vivo.upnpserver.panel"));
        // Polls up to 50 times, 100 ms apart, idling the main looper each round, until
        // HistoryManager's screen is a DocumentCastPanel.
        for (int i = 0; i < 50 && !(HistoryManager.getInstance(app).getScreenResult() instanceof DocumentCastPanel); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(HistoryManager.getInstance(app).getScreenResult() instanceof DocumentCastPanel);

        // The panel's pause button hides the phone's screen on the TV behind a tip on its presentation display.
        HistoryManager.getInstance(app).getScreenResult().getView().findViewById(R.id.upnp_phalanx_btn).performClick();
        // Clicking the pause button must force-lock the document cast.
        assertTrue(DocumentPushBiz.getInstance(app).isForceLocked());
        // The TV's display is the first presentation display the display manager reports while the
        // phone is mirroring.
        Display tvDisplay = ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE))
                .getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)[0];
        // Views added through a window manager for a context on that display are listed by its
        // shadow. One of them must be a group whose first child is a TextView showing the
        // hidden-document tip.
        WindowManager onTv = (WindowManager) app.createDisplayContext(tvDisplay).getSystemService(Context.WINDOW_SERVICE);
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(onTv)).getViews().stream().anyMatch(v -> v instanceof ViewGroup
                && ((ViewGroup) v).getChildAt(0) instanceof TextView
                && app.getString(R.string.panels_document_tips_hidden).contentEquals(((TextView) ((ViewGroup) v).getChildAt(0)).getText())));
    }

    @Test
    public void documentWithoutATvOpensTheSearchAndGoesOutOnceOneIsConnected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MiracastDevice tv = tvInRange(app);
        officeAppPushes(app, "notes.pdf");
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(UpnpDeviceSearchActivity.class.getName(), search.getComponent().getClassName());
        // With no TV selected, the push opens the device search with source key 3, and the cast
        // must not have started yet.
        assertEquals(3, search.getIntExtra("device_search_source_key", 0));
        assertNotEquals(3, UpnpApplication.getInstance().getCurrentPushType());

        // Picked in the search list: the platform reports the display connected.
        UpnpDeviceManager.getInstance().setSelectingDevice(tv);
        // Selecting the TV and then connecting it is how the search list's pick reaches the app.
        tv.startMiracast(app);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the connection's main-thread work has run, the TV must be the current device and
        // the document cast must have started, with no further call from the test.
        assertEquals(tv, UpnpDeviceManager.getInstance().getCurrentDevice());
        assertEquals(3, UpnpApplication.getInstance().getCurrentPushType());
    }

    @Test
    public void documentFollowsTheOfficeAppToTheTvPickedNext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MiracastDevice tv = tvInRange(app);
        UpnpDeviceManager.getInstance().setSelectingDevice(tv);
        tv.startMiracast(app);
        shadowOf(Looper.getMainLooper()).idle();
        IBinder sdk = officeAppPushes(app, "plan.docx");
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.vivo.upnpserver.sdk.IUpnpSdkService");
        // The int after the token is changeDevice's argument: 3, the value the document cast's
        // push type takes in the other tests.
        data.writeInt(3);
        assertTrue(sdk.transact(3, data, Parcel.obtain(), 0));        // changeDevice, for a document
        shadowOf(Looper.getMainLooper()).idle();

        // In the search list the user lets this TV go and picks one (the one in range) again.
        tv.disconnect();
        // Idling after the disconnect lets the app handle the lost connection before the same TV
        // is picked again.
        shadowOf(Looper.getMainLooper()).idle();
        UpnpDeviceManager.getInstance().setSelectingDevice(tv);
        tv.startMiracast(app);
        shadowOf(Looper.getMainLooper()).idle();
        // This checks the document push only after the disconnect and the fresh pick, so it covers
        // the push staying attached across both.
        assertTrue(UpnpApplication.getInstance().isShowPlayObserver(DocumentPushBiz.getInstance(app)));
    }

    @Test
    public void documentForADlnaTvAsksToLeaveItAndOpensTheSearch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The UPnP setup is done inline for this one test. The finally block destroys the service
        // and shuts the renderer down even when an assertion fails, so its server does not outlive
        // the test.
        System.setProperty(UpnpDeviceService.BIND_ADDRESS_PROPERTY, "127.0.0.1");
        LoopbackRenderer renderer = new LoopbackRenderer("Loopback TV");
        ServiceController<UpnpDeviceService> upnp = Robolectric.buildService(UpnpDeviceService.class).create();
        try {
            Intent bind = new Intent(app, UpnpDeviceService.class);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName(app, UpnpDeviceService.class), upnp.get().onBind(bind));
            UpnpServerManager.getInstance().initUpnpService2(app);
            shadowOf(Looper.getMainLooper()).idle();
            renderer.handTo(UpnpServerManager.getInstance().getUpnpService().get());
            // Polls up to 300 times, 100 ms apart, until any flag-1 device is listed; the first
            // one is taken without a type check.
            for (int i = 0; i < 300 && UpnpDeviceManager.getInstance().getDeviceListByFlag(1).isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            RemoteDevice2 dlnaTv = UpnpDeviceManager.getInstance().getDeviceListByFlag(1).get(0);
            UpnpDeviceManager.getInstance().setCurrentSelectDevice(dlnaTv);

            officeAppPushes(app, "plan.docx");
            ((h_2) ShadowDialog.getLatestDialog()).f(DialogInterface.BUTTON_POSITIVE).performClick();
            // Confirming the dialog's positive button leaves the DLNA TV. The current device must
            // be cleared and the search opened, and the document cast must not have started.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(UpnpDeviceManager.getInstance().getCurrentDevice());
            Intent search = shadowOf(app).getNextStartedActivity();
            assertEquals(UpnpDeviceSearchActivity.class.getName(), search.getComponent().getClassName());
            assertNotEquals(3, UpnpApplication.getInstance().getCurrentPushType());
        } finally {
            upnp.destroy();
            renderer.shutdown();
        }
    }
}
