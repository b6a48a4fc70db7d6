package app.zenleren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import android.os.Looper;

import app.device.RemoteDevice2;
import app.renderer.ZenlerenDevice;
import app.upnp.UpnpDeviceManager;

/**
 * A LeLink receiver stand-in on 127.0.0.1 for the SDK stand-in's line protocol: it answers a
 * browse with its name, a connect with OK (or NO when it refuses), and records every other line.
 * The browse setting names it while it runs.
 */
public final class LoopbackReceiver implements AutoCloseable {
    /**
     * Written by the serving threads and read by the test thread; the blocking queue lets tests
     * poll with a timeout or call contains without extra locking, and it keeps the lines of all
     * connections in arrival order.
     */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final ServerSocket server;
    private final boolean accepts;

    public LoopbackReceiver(boolean accepts) throws Exception {
        this.accepts = accepts;
        server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            // The loop ends when accept throws, which close() causes by closing the server socket.
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> serve(s)).start();
                } catch (Exception e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
        System.setProperty("lelink.browse.hosts", "127.0.0.1:" + server.getLocalPort());
    }

    public String uid() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                if (line.equals("BROWSE")) {
                    out.write("Loopback TV\n".getBytes(StandardCharsets.UTF_8));
                    // BROWSE is answered but not recorded, so received holds only the lines of the
                    // connect session.
                    return;
                }
                // Queued before the reply is written, so CONNECT is already in received when the
                // app sees OK or NO.
                received.add(line);
                if (line.equals("CONNECT")) {
                    out.write((accepts ? "OK\n" : "NO\n").getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void close() throws Exception {
        // Cleared before the socket closes so a later test cannot find this host.
        System.clearProperty("lelink.browse.hosts");
        server.close();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Posted work on the main looper runs only when the test drives it, so each round
            // idles it; the sleep gives the socket threads time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** This receiver's device in the registry, or null. */
    ZenlerenDevice findIn(UpnpDeviceManager devices) {
        // Matched by uid rather than name; null means not yet listed or already dropped, which the
        // refused-connect test waits for.
        for (RemoteDevice2 device : devices.getDlnaZenlerenMiracastDevices()) {
            if (device instanceof ZenlerenDevice && uid().equals(((ZenlerenDevice) device).getUid())) {
                return (ZenlerenDevice) device;
            }
        }
        return null;
    }
}
