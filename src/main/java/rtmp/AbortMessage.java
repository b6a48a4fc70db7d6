/*
 * RTMP Abort control message (type 2). Its body is one 4-byte big-endian chunk stream id whose
 * partly received message the peer discards.
 */
package rtmp;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class AbortMessage extends ControlMessage {

    int chunkStreamId;

    public AbortMessage(int chunkStreamId) {
        this.chunkStreamId = chunkStreamId;
    }

    public ByteBuf encodePayload() {
        ByteBuf b = Unpooled.buffer(4);
        b.writeInt(chunkStreamId);
        return b;
    }

    public int getMessageType() {
        return 2;
    }
}
