/*
 * Runs RtmpServer in-process and checks both of its delivery paths. The first test publishes a
 * config message and one audio frame on a free loopback port, reads them through a second
 * connection playing the stream, and checks that the server drops the stream once both sides
 * close. The second brings up the UPnP stack with a loopback DLNA renderer and lets the app push
 * an HTTP-FLV URL to it. It then pulls that URL and checks the FLV header and the first audio tag.
 */
package app.rtmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.cast.LoopbackRenderer;
import app.cast.UpnpServerManager;
import app.renderer.DlnaDevice;
import app.upnp.UpnpDeviceManager;

import com.vivo.upnpserver.cling.devicesearch.UpnpDeviceService;

import com.vivo.upnpserver.rtmppusher.push.RtmpConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import dalrolor.DalroLorManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.stream.StreamManager;
import model.DeviceTag;
import model.Stream;

/**
 * J20: the project's RTMP pusher publishes AAC to RtmpServer on 127.0.0.1 and an RTMP player gets
 * the live audio. Then the whole job as the program starts it, for a DLNA TV on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class RtmpServerTest {

    /**
     * Sent first, at timestamp 0. Its second byte, 0x00, is what the read loop below uses to tell
     * it apart from the frame, whose second byte is 0x01.
     */
    private static final byte[] AAC_CONFIG = {(byte) 0xAF, 0x00, 0x12, 0x10};

    @Test(timeout = 60000)
    public void publishedAudioReachesRtmpPlayer() throws Exception {
        int port;
        // Binding port 0 yields a free port, which is released at once so the server can bind it.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        StreamManager streams = new StreamManager();
        RtmpServer server = new RtmpServer(port, streams, 2, 1);
        // start4 runs on its own thread, so the publisher may try to connect before the server is
        // listening.
        Thread serving = new Thread(server::start4);
        serving.start();
        String url = "rtmp://127.0.0.1:" + port + "/upnp";

        RtmpConnection publisher = new RtmpConnection();
        // Retries on IOException every 100 ms and rethrows at the 51st failure, after about 5 s.
        for (int i = 0; ; i++) {
            try {
                publisher.connect(url);
                break;
            } catch (java.io.IOException e) {
                if (i == 50) throw e;
                Thread.sleep(100);
            }
        }
        RtmpConnection player = new RtmpConnection();
        try {
            publisher.publish();
            publisher.sendAudio(AAC_CONFIG, AAC_CONFIG.length, 0);
            // After publish, a stream must exist under the tag built from "upnp", the URL's path.
            Stream stream = streams.getStream(new DeviceTag("upnp", "", false));
            assertTrue(stream != null);

            player.connect(url);
            player.play();
            byte[] frame = new byte[100];
            frame[0] = (byte) 0xAF;
            frame[1] = 0x01;
            for (int i = 2; i < frame.length; i++) frame[i] = (byte) i;
            // Timestamp 40, which the player must see unchanged in header[0].
            publisher.sendAudio(frame, frame.length, 40);

            int[] header = new int[4];
            byte[] got;
            // Skips any message that is not type 8 (RTMP audio) or whose second byte is not 0x01,
            // such as the config, until the frame arrives. The test timeout bounds this loop.
            do {
                got = player.readMessage(header);
            } while (header[2] != 8 || got[1] != 0x01);
            assertArrayEquals(frame, got);
            assertEquals(40, header[0]);
        } finally {
            // Both connections close before the server stops, and join waits up to 5 s for the
            // serving thread to end.
            publisher.close();
            player.close();
            server.stop();
            serving.join(5000);
        }
        // Stream removal may lag the close, so the test polls up to 50 times, 100 ms apart, before
        // asserting that none remain.
        for (int i = 0; i < 50 && !streams.getStreams().isEmpty(); i++) Thread.sleep(100);
        assertTrue(streams.getStreams().isEmpty());
    }

    /**
     * The program's start: a DLNA TV is connected for audio circulation with a title (what
     * CirculationManager.connectDevice calls), DalroLorManager publishes to its RTMP server and
     * pushes the HTTP-FLV URL to the TV, and the TV pulls the FLV header and audio tags from it.
     */
    @Test(timeout = 120000)
    public void circulatedAudioIsPulledByTheTvOverHttpFlv() throws Exception {
        // The UPnP service binds to loopback. Registering the built service for this intent lets
        // the app's bindService reach it.
        System.setProperty(UpnpDeviceService.BIND_ADDRESS_PROPERTY, "127.0.0.1");
        Context context = RuntimeEnvironment.getApplication();
        LoopbackRenderer tv = new LoopbackRenderer("Loopback TV");
        ServiceController<UpnpDeviceService> service = Robolectric.buildService(UpnpDeviceService.class).create();
        Intent bind = new Intent(context, UpnpDeviceService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(context, UpnpDeviceService.class), service.get().onBind(bind));
        try {
            UpnpServerManager manager = UpnpServerManager.getInstance();
            manager.initUpnpService2(context);
            // Runs the main-looper work of starting the service before the renderer is handed to
            // the stack.
            shadowOf(Looper.getMainLooper()).idle();
            tv.handTo(manager.getUpnpService().get());
            await(() -> UpnpDeviceManager.getInstance().getDeviceListByFlag(1).stream().anyMatch(d -> d instanceof DlnaDevice));
            DlnaDevice device = (DlnaDevice) UpnpDeviceManager.getInstance().getDeviceListByFlag(1).stream()
                    .filter(d -> d instanceof DlnaDevice).findFirst().get();

            // After this call the app must publish the audio and send this fixed URL to the
            // renderer as its transport URI.
            device.onDisconnected(7);
            String flvUrl = "http://127.0.0.1:8080/upnp.flv";
            await(() -> LoopbackRenderer.actions.contains("SetAVTransportURI " + flvUrl));

            HttpURLConnection pull = (HttpURLConnection) new URL(flvUrl).openConnection();
            // Up to 20 retries, 250 ms apart, while the server answers 404.
            for (int i = 0; i < 20 && pull.getResponseCode() == 404; i++) { // the TV's player asks again till the audio is published
                Thread.sleep(250);
                pull = (HttpURLConnection) new URL(flvUrl).openConnection();
            }
            assertEquals(200, pull.getResponseCode());
            assertEquals("video/flv", pull.getContentType());
            // 13 bytes of FLV file header plus the first previous-tag size, then an 11-byte tag
            // header, so the first payload byte sits at index 24.
            byte[] head = new byte[13 + 11 + 1];
            try (InputStream in = pull.getInputStream()) { // the TV's pull
                // read may return fewer bytes than asked for, so the loop runs until all 25 are
                // in. A non-positive return fails the test.
                for (int n = 0; n < head.length; ) {
                    int r = in.read(head, n, head.length - n);
                    assertTrue(r > 0);
                    n += r;
                }
            }
            assertArrayEquals(new byte[] {'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0}, Arrays.copyOf(head, 13));
            assertEquals(8, head[13]); // an AAC audio tag
            assertEquals((byte) 0xAF, head[24]);
        } finally {
            // Runs in finally so the app's audio job, the service and the renderer end even when
            // an assertion fails.
            DalroLorManager.getInstance().stop2();
            service.destroy();
            tv.shutdown();
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 600 rounds, each advancing the main looper 100 ms and sleeping 100 ms of real
        // time, about a minute in all. The final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
