/*
 * Writes one audio message with the project's packet writer and reads it back through ChunkDecoder
 * in a Netty EmbeddedChannel. It then checks that the payload and the timestamp survive the round
 * trip.
 */
package app.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.vivo.upnpserver.rtmppusher.push.packets.AudioPacket;

import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import chunk.ChunkHeaderPolicy;
import rtmp.AudioMessage;

/**
 * The pusher's chunks as the RTMP server reads them, past the 24-bit timestamp (about 4 h 40 min
 * of streaming): each continuation chunk of a message with an extended timestamp repeats it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChunkDecoderTest {

    @Test
    public void frameWithExtendedTimestampSpansChunks() throws Exception {
        byte[] frame = new byte[300];
        frame[0] = (byte) 0xAF;
        frame[1] = 0x01;
        for (int i = 2; i < frame.length; i++) frame[i] = (byte) i;
        // 2^24 + 23 does not fit the 24-bit timestamp field, so the header must carry an extended
        // timestamp.
        int timestamp = 0x1000000 + 23;
        AudioPacket packet = new AudioPacket();
        packet.setData(frame, frame.length);
        packet.getHeader().setMessageStreamId(1);
        packet.getHeader().setAbsoluteTimestamp(timestamp);
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        // At a chunk size of 128, the 300-byte frame goes out as chunks of 128, 128 and 44 bytes.
        // The decoder must therefore handle the extended timestamp on two continuation chunks.
        packet.writeChunks(wire, 128, new ChunkHeaderPolicy());

        EmbeddedChannel server = new EmbeddedChannel(new ChunkDecoder());
        server.writeInbound(Unpooled.wrappedBuffer(wire.toByteArray()));
        AudioMessage got = server.readInbound();
        assertArrayEquals(frame, got.getPayload());
        assertEquals(timestamp, (int) got.getTimestamp());
    }
}
