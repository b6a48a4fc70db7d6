/*
 * RTMP Set Chunk Size control message (type 1), whose body is a 4-byte big-endian chunk size.
 */
package rtmp;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class SetChunkSizeMessage extends ControlMessage {

    int chunkSize;

    /**
     * This form leaves chunkSize at 0 until setChunkSize is called, so encoding before then sends
     * 0.
     */
    public SetChunkSizeMessage() {
    }

    public SetChunkSizeMessage(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public ByteBuf encodePayload() {
        ByteBuf b = Unpooled.buffer(4);
        b.writeInt(chunkSize);
        return b;
    }

    public int getMessageType() {
        return 1;
    }

}
