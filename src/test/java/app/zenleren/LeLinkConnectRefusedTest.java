package app.zenleren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.vivo.upnpserver.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.upnp.CastManager;
import app.upnp.UpnpDeviceManager;
import browse.DeviceSearchListener;

/**
 * J21's failure path: a found LeLink receiver that refuses the connection is reported through
 * ZenlerenSdkService as a failed connect; the app clears the device being selected, drops the
 * receiver from the list and tells the user the peer failed, and nothing is mirrored.
 */
@RunWith(RobolectricTestRunner.class)
public class LeLinkConnectRefusedTest {
    private LoopbackReceiver receiver;

    @Before
    public void startReceiver() throws Exception {
        receiver = new LoopbackReceiver(false);
    }

    @After
    public void stopReceiver() throws Exception {
        receiver.close();
    }

    @Test
    public void aRefusedConnectDropsTheReceiver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        UpnpDeviceManager devices = UpnpDeviceManager.getInstance();

        CastManager.getInstance().startSearch(true, 2, (DeviceSearchListener) state -> { });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        LoopbackReceiver.await(() -> receiver.findIn(devices) != null);

        devices.connectDevice(receiver.uid(), 0);
        LoopbackReceiver.await(() -> receiver.findIn(devices) == null);
        assertNull(devices.getSelectingDevice());
        assertNull(devices.getCurrentDevice());
        assertEquals(app.getString(R.string.lebo_connect_peer_exception), ShadowToast.getTextOfLatestToast());
        assertEquals("[CONNECT]", receiver.received.toString());
    }
}
