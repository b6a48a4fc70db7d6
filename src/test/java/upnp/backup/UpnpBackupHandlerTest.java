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

    @Test
    public void restoreBringsBackTheBackedUpSwitches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field registered = BBKCloudBackupSDK.class.getDeclaredField("dataHandler");
        registered.setAccessible(true);
        IBackupRestoreHandler handler = (IBackupRestoreHandler) registered.get(BBKCloudBackupSDK.getInstance());

        SharedPreferences prefs = app.getSharedPreferences("media_shared_sp", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("background_cast_switcher", false).putBoolean("privacy_switcher", false)
                .putBoolean("screenoff_cast_switcher", false).commit();

        List<SubModuleBackupConfig> configs = new ArrayList<>();
        handler.onGetConfigForBackup(configs::addAll);
        assertEquals(1, configs.size());
        int[] result = new int[1];
        handler.onInitBackup(MODULE, r -> result[0] = r);
        assertEquals(1, result[0]);
        ByteArrayOutputStream backup = new ByteArrayOutputStream();
        byte[] chunk = new byte[64];
        for (int n; (n = handler.onBackup(MODULE, chunk)) != -1; ) {
            backup.write(chunk, 0, n);
        }
        assertTrue(backup.toString("UTF-8").contains("background_cast_switcher"));

        prefs.edit().putBoolean("background_cast_switcher", true).putBoolean("privacy_switcher", true)
                .putBoolean("screenoff_cast_switcher", true).commit();

        result[0] = 0;
        handler.onInitRestore(MODULE, r -> result[0] = r);
        assertEquals(1, result[0]);
        byte[] data = backup.toByteArray();
        handler.onRestore(MODULE, data, 0, data.length);
        handler.onRestore(MODULE, data, 0, -1);
        result[0] = 0;
        handler.onDataWriteAfterRestore(MODULE, r -> result[0] = r);
        assertEquals(1, result[0]);

        assertFalse(prefs.getBoolean("background_cast_switcher", true));
        assertFalse(prefs.getBoolean("privacy_switcher", true));
        assertEquals("0", Settings.Secure.getString(app.getContentResolver(), "nfc_background_cast_on"));
        assertEquals("0", Settings.Secure.getString(app.getContentResolver(), "com.vivo.wifidisplay.privacy.enable"));
        assertEquals(0, Settings.Secure.getInt(app.getContentResolver(), "vscreen_always_on"));
    }
}
