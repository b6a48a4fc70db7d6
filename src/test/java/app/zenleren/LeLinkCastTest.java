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

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.device.RemoteDevice2;
import app.renderer.ZenlerenDevice;
import app.upnp.CastManager;
import app.upnp.UpnpDeviceManager;
import browse.DeviceSearchListener;

/**
 * J21: a LeLink search (flag 2) binds the SDK's ZenlerenSdkService and finds the receiver at the
 * loopback address the browse setting names; picking it connects, and the connect starts the mirror
 * session, which makes it the current device; disconnecting stops the mirror. The receiver is a
 * stand-in on 127.0.0.1 that answers the SDK stand-in's line protocol and records what it is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class LeLinkCastTest {
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private ServerSocket receiver;

    @Before
    public void startReceiver() throws Exception {
        receiver = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!receiver.isClosed()) {
                try {
                    Socket s = receiver.accept();
                    new Thread(() -> serve(s)).start();
                } catch (Exception e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
        System.setProperty("lelink.browse.hosts", "127.0.0.1:" + receiver.getLocalPort());
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                if (line.equals("BROWSE")) {
                    out.write("Loopback TV\n".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                received.add(line);
                if (line.equals("CONNECT")) {
                    out.write("OK\n".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception ignored) {
        }
    }

    @After
    public void stopReceiver() throws Exception {
        System.clearProperty("lelink.browse.hosts");
        receiver.close();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void browseConnectMirrorAndStopThroughTheSdkService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        UpnpDeviceManager devices = UpnpDeviceManager.getInstance();
        String uid = "127.0.0.1:" + receiver.getLocalPort();

        CastManager.getInstance().startSearch(true, 2, (DeviceSearchListener) state -> { });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        await(() -> findDevice(devices, uid) != null);
        ZenlerenDevice tv = findDevice(devices, uid);
        assertEquals("Loopback TV", tv.getName());

        devices.connectDevice(uid, 0);
        await(() -> received.contains("MIRROR 3 4"));
        await(() -> devices.getCurrentDevice() == tv);
        assertEquals("CONNECT", received.poll(1, TimeUnit.SECONDS));
        assertTrue(ZenlerenHelper.getInstance(app).isMirroring2());

        tv.disconnect();
        await(() -> received.contains("STOP"));
        await(() -> !ZenlerenHelper.getInstance(app).isMirroring2());
    }

    private static ZenlerenDevice findDevice(UpnpDeviceManager devices, String uid) {
        for (RemoteDevice2 device : devices.getDlnaZenlerenMiracastDevices()) {
            if (device instanceof ZenlerenDevice && uid.equals(((ZenlerenDevice) device).getUid())) {
                return (ZenlerenDevice) device;
            }
        }
        return null;
    }
}
