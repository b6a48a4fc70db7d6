/*
 * Exercises the cast switches' two backup paths against the real app code. The first path uses the
 * cloud SDK handler that the Application registered at start, read out of the SDK singleton by
 * reflection. The second uses the clone service, bound by class name and driven with raw binder
 * transactions built by call. Each test sets the switches to one value, backs up, flips them,
 * restores the older data, and then checks the shared preferences, the secure system settings or
 * the touch-to-cast screen. Test order does not matter, because each test sets the values it
 * checks before backing up.
 */
package upnp.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.QueuedWork;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Parcel;
import android.provider.Settings;

import com.bbk.cloud.backupsdk.commondatabean.config.SubModuleBackupConfig;
import com.bbk.cloud.backupsdk.open.BBKCloudBackupSDK;
import com.bbk.cloud.backupsdk.open.IBackupRestoreHandler;
import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.listitem.VListContent;
import com.vivo.easytransfer.service.EasyTransferService;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.activity.NfcTouchPushActivity;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * J27: the cloud backup app backs up the cast switches through the handler the app registers at start, the user
 * changes them, and a restore brings them back into the app's settings and the system settings. The phone-clone
 * app does the same through the clone service it binds.
 */
@RunWith(RobolectricTestRunner.class)
public class UpnpBackupHandlerTest {
    /**
     * The module id passed on every handler call; the callback result 1 is what the test reads as
     * success.
     */
    private static final int MODULE = 122501;
    private Application app;
    private IBackupRestoreHandler handler;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The handler exists only if app start registered it, so setUp relies on the Robolectric
        // Application having run its onCreate.
        Field registered = BBKCloudBackupSDK.class.getDeclaredField("dataHandler");
        registered.setAccessible(true);
        handler = (IBackupRestoreHandler) registered.get(BBKCloudBackupSDK.getInstance());
        // The preferences file that holds the three cast switches the handler backs up and
        // restores.
        prefs = app.getSharedPreferences("media_shared_sp", Context.MODE_PRIVATE);
    }

    private void setSwitches(boolean on) {
        // commit writes at once, so the next backup sees these values.
        prefs.edit().putBoolean("background_cast_switcher", on).putBoolean("privacy_switcher", on)
                .putBoolean("screenoff_cast_switcher", on).commit();
    }

    /**
     * onBackup fills the 64-byte chunk and returns the count, or -1 when done. For example, a
     * 150-byte payload arrives as 64, 64 and 22, then -1.
     */
    private byte[] backup() throws Exception {
        int[] result = new int[1];
        handler.onInitBackup(MODULE, r -> result[0] = r);
        assertEquals(1, result[0]);
        ByteArrayOutputStream backup = new ByteArrayOutputStream();
        byte[] chunk = new byte[64];
        for (int n; (n = handler.onBackup(MODULE, chunk)) != -1; ) {
            backup.write(chunk, 0, n);
        }
        return backup.toByteArray();
    }

    /**
     * The whole backup goes in one onRestore call. A second call with length -1 follows it as the
     * end marker.
     */
    private void restore(byte[] data) {
        int[] result = new int[1];
        handler.onInitRestore(MODULE, r -> result[0] = r);
        assertEquals(1, result[0]);
        handler.onRestore(MODULE, data, 0, data.length);
        handler.onRestore(MODULE, data, 0, -1);
        // The result is reset, so the next assertion proves that onDataWriteAfterRestore itself
        // reported 1.
        result[0] = 0;
        handler.onDataWriteAfterRestore(MODULE, r -> result[0] = r);
        assertEquals(1, result[0]);
    }

    @Test
    public void restoreBringsBackTheBackedUpSwitches() throws Exception {
        // The switches are off before the backup and on before the restore, so finding them off
        // afterwards can only come from the restored data.
        setSwitches(false);
        List<SubModuleBackupConfig> configs = new ArrayList<>();
        handler.onGetConfigForBackup(configs::addAll);
        // The handler offers exactly one sub-module config.
        assertEquals(1, configs.size());
        byte[] data = backup();
        // The payload is text that names the switch keys.
        assertTrue(new String(data, "UTF-8").contains("background_cast_switcher"));

        setSwitches(true);
        backup(); // a later backup in the same process: the restore still brings back the older one
        restore(data);

        assertFalse(prefs.getBoolean("background_cast_switcher", true));
        assertFalse(prefs.getBoolean("privacy_switcher", true));
        // The restore also writes the system settings, with "0" for each switch that was off.
        assertEquals("0", Settings.Secure.getString(app.getContentResolver(), "nfc_background_cast_on"));
        assertEquals("0", Settings.Secure.getString(app.getContentResolver(), "com.vivo.wifidisplay.privacy.enable"));
        assertEquals(0, Settings.Secure.getInt(app.getContentResolver(), "vscreen_always_on"));
    }

    /**
     * Builds a transaction with the service's interface token, then an int or a byte array
     * argument; null adds nothing. The reply is handed back unread for the caller to parse.
     */
    private static Parcel call(IBinder clone, int code, Object arg) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(EasyTransferService.DESCRIPTOR);
        if (arg instanceof Integer) {
            data.writeInt((Integer) arg);
        } else if (arg instanceof byte[]) {
            data.writeByteArray((byte[]) arg);
        }
        clone.transact(code, data, reply, 0);
        return reply;
    }

    @Test
    public void cloneAppRestoresTheSettingsItBackedUp() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        Settings.Secure.putString(resolver, "nfc_background_cast_on", "0");
        IBinder[] bound = new IBinder[1];
        assertTrue(app.bindService(new Intent().setClassName(app, "com.vivo.upnpserver.service.UpnpEasyTransferService"),
                new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        bound[0] = service;
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                }, Context.BIND_AUTO_CREATE));
        // Binding completes asynchronously; idling delivers onServiceConnected, which fills
        // bound[0].
        ShadowLooper.idleMainLooper();
        IBinder clone = bound[0];

        assertTrue(call(clone, EasyTransferService.GET_INFO, 0).readString().contains("com.vivo.upnpserver"));
        assertEquals(1, call(clone, EasyTransferService.INIT, 0).readInt()); // the system settings into the backup
        QueuedWork.waitToFinish(); // their queued writes reach the file
        // INIT replies 1 on success; the READ loop below follows this call.
        assertEquals(1, call(clone, EasyTransferService.INIT, 4).readInt());
        ByteArrayOutputStream backup = new ByteArrayOutputStream();
        // Each READ asks for up to 64 bytes. Its reply holds a count and, while the count is
        // positive, the byte array; a count of 0 or less ends the loop.
        for (Parcel read; (read = call(clone, EasyTransferService.READ, 64)).readInt() > 0; ) {
            backup.write(read.createByteArray());
        }
        call(clone, EasyTransferService.CLOSE, null);

        Settings.Secure.putString(resolver, "nfc_background_cast_on", "1"); // the user turns touch-to-cast on
        // The WRITE after this call sends back the backup taken while the setting was "0",
        // overwriting the "1" set just above.
        assertEquals(1, call(clone, EasyTransferService.INIT, 5).readInt());
        call(clone, EasyTransferService.WRITE, backup.toByteArray());
        call(clone, EasyTransferService.CLOSE, null);
        assertEquals(1, call(clone, EasyTransferService.INIT, 3).readInt());

        // The restore only counts if the screen the user sees shows it, so the switch must read
        // off here.
        NfcTouchPushActivity touchToCast = Robolectric.buildActivity(NfcTouchPushActivity.class).setup().get();
        VListContent row = touchToCast.findViewById(R.id.back_cast_btn_item);
        assertFalse(((VLoadingMoveBoolButton) row.getSwitchView()).isChecked());
    }
}
