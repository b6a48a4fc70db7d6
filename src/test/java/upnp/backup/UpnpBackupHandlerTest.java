package upnp.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.bbk.cloud.backupsdk.commondatabean.config.SubModuleBackupConfig;
import com.bbk.cloud.backupsdk.open.BBKCloudBackupSDK;
import com.bbk.cloud.backupsdk.open.IBackupRestoreHandler;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J27: the cloud backup app backs up the cast switches through the handler the app registers at start, the user
 * changes them, and a restore brings them back into the app's settings and the system settings.
 */
@RunWith(RobolectricTestRunner.class)
public class UpnpBackupHandlerTest {
    private static final int MODULE = 122501;
    private Application app;
    private IBackupRestoreHandler handler;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field registered = BBKCloudBackupSDK.class.getDeclaredField("dataHandler");
        registered.setAccessible(true);
        handler = (IBackupRestoreHandler) registered.get(BBKCloudBackupSDK.getInstance());
        prefs = app.getSharedPreferences("media_shared_sp", Context.MODE_PRIVATE);
    }

    private void setSwitches(boolean on) {
        prefs.edit().putBoolean("background_cast_switcher", on).putBoolean("privacy_switcher", on)
                .putBoolean("screenoff_cast_switcher", on).commit();
    }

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

    private void restore(byte[] data) {
        int[] result = new int[1];
        handler.onInitRestore(MODULE, r -> result[0] = r);
        assertEquals(1, result[0]);
        handler.onRestore(MODULE, data, 0, data.length);
        handler.onRestore(MODULE, data, 0, -1);
        result[0] = 0;
        handler.onDataWriteAfterRestore(MODULE, r -> result[0] = r);
        assertEquals(1, result[0]);
    }

    @Test
    public void restoreBringsBackTheBackedUpSwitches() throws Exception {
        setSwitches(false);
        List<SubModuleBackupConfig> configs = new ArrayList<>();
        handler.onGetConfigForBackup(configs::addAll);
        assertEquals(1, configs.size());
        byte[] data = backup();
        assertTrue(new String(data, "UTF-8").contains("background_cast_switcher"));

        setSwitches(true);
        restore(data);

        assertFalse(prefs.getBoolean("background_cast_switcher", true));
        assertFalse(prefs.getBoolean("privacy_switcher", true));
        assertEquals("0", Settings.Secure.getString(app.getContentResolver(), "nfc_background_cast_on"));
        assertEquals("0", Settings.Secure.getString(app.getContentResolver(), "com.vivo.wifidisplay.privacy.enable"));
        assertEquals(0, Settings.Secure.getInt(app.getContentResolver(), "vscreen_always_on"));
    }
}
