package app.rtmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vivo.upnpserver.rtmppusher.push.RtmpConnection;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.http.DefaultHttpResponse;
import io.netty.handler.codec.http.HttpResponseEncoder;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.util.Arrays;

import app.stream.StreamManager;
import model.DeviceTag;
import model.Stream;

/**
 * J20: the project's RTMP pusher publishes AAC to RtmpServer on 127.0.0.1; an RTMP player gets
 * the live audio, and an HTTP-FLV client attached to the stream gets the FLV header and tags.
 */
@RunWith(RobolectricTestRunner.class)
public class RtmpServerTest {

    private static final byte[] AAC_CONFIG = {(byte) 0xAF, 0x00, 0x12, 0x10};

    @Test(timeout = 60000)
    public void publishedAudioReachesRtmpPlayerAndFlvClient() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        StreamManager streams = new StreamManager();
        RtmpServer server = new RtmpServer(port, streams, 2, 1);
        Thread serving = new Thread(server::start4);
        serving.start();
        String url = "rtmp://127.0.0.1:" + port + "/upnp";

        RtmpConnection publisher = new RtmpConnection();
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
            Stream stream = streams.getStream(new DeviceTag("upnp", "", false));
            assertTrue(stream != null);

            player.connect(url);
            player.play();
            byte[] frame = new byte[300]; // over the 128-byte chunk size: three chunks in
            frame[0] = (byte) 0xAF;
            frame[1] = 0x01;
            for (int i = 2; i < frame.length; i++) frame[i] = (byte) i;
            publisher.sendAudio(frame, frame.length, 40);

            int[] header = new int[4];
            byte[] got;
            do {
                got = player.readMessage(header);
            } while (header[2] != 8 || got[1] != 0x01);
            assertArrayEquals(frame, got);
            assertEquals(40, header[0]);

            EmbeddedChannel http = new EmbeddedChannel(new HttpResponseEncoder());
            DefaultHttpResponse head = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
            head.headers().set("Transfer-Encoding", "chunked");
            http.writeAndFlush(head);
            stream.attach(http);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (ByteBuf out; (out = http.readOutbound()) != null; out.release()) {
                body.write(ByteBufUtil.getBytes(out));
            }
            byte[] bytes = body.toByteArray();
            byte[] flvHeader = {'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0};
            byte[] audioTag = {8, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, (byte) 0xAF, 0x00, 0x12, 0x10, 0, 0, 0, 15};
            assertTrue(indexOf(bytes, flvHeader) >= 0);
            assertTrue(indexOf(bytes, audioTag) > indexOf(bytes, flvHeader));
        } finally {
            publisher.close();
            player.close();
            server.stop();
            serving.join(5000);
        }
        for (int i = 0; i < 50 && !streams.getStreams().isEmpty(); i++) Thread.sleep(100);
        assertTrue(streams.getStreams().isEmpty());
    }

    private static int indexOf(byte[] bytes, byte[] part) {
        for (int i = 0; i + part.length <= bytes.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(bytes, i, i + part.length), part)) return i;
        }
        return -1;
    }
}
