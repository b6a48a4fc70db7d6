package app.zenleren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import app.renderer.ZenlerenDevice;
import app.upnp.CastManager;
import app.upnp.UpnpDeviceManager;
import browse.DeviceSearchListener;

/**
 * J21: a LeLink search (flag 2) binds the SDK's ZenlerenSdkService and finds the receiver at the
 * loopback address the browse setting names; picking it connects, and the connect starts the mirror
 * session, which makes it the current device; disconnecting stops the mirror. The receiver is a
 * stand-in on 127.0.0.1 (LoopbackReceiver).
 */
@RunWith(RobolectricTestRunner.class)
public class LeLinkCastTest {
    private LoopbackReceiver receiver;

    @Before
    public void startReceiver() throws Exception {
        receiver = new LoopbackReceiver(true);
    }

    @After
    public void stopReceiver() throws Exception {
        receiver.close();
    }

    @Test
    public void browseConnectMirrorAndStopThroughTheSdkService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        UpnpDeviceManager devices = UpnpDeviceManager.getInstance();
        String uid = receiver.uid();

        CastManager.getInstance().startSearch(true, 2, (DeviceSearchListener) state -> { });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        LoopbackReceiver.await(() -> receiver.findIn(devices) != null);
        ZenlerenDevice tv = receiver.findIn(devices);
        assertEquals("Loopback TV", tv.getName());

        devices.connectDevice(uid, 0);
        LoopbackReceiver.await(() -> receiver.received.contains("MIRROR 3 4"));
        LoopbackReceiver.await(() -> devices.getCurrentDevice() == tv);
        assertEquals("CONNECT", receiver.received.poll(1, TimeUnit.SECONDS));
        assertTrue(ZenlerenHelper.getInstance(app).isMirroring2());

        tv.disconnect();
        LoopbackReceiver.await(() -> receiver.received.contains("STOP"));
        LoopbackReceiver.await(() -> !ZenlerenHelper.getInstance(app).isMirroring2());
    }
}
