/*
 * RTMP Set Peer Bandwidth control message (type 6).
 */
package rtmp;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class SetPeerBandwidthMessage extends ControlMessage {

    int windowSize;
    int limitType;

    public SetPeerBandwidthMessage(int windowSize, int limitType) {
        this.windowSize = windowSize;
        this.limitType = limitType;
    }

    public ByteBuf encodePayload() {
        ByteBuf b = Unpooled.buffer(5);
        b.writeInt(windowSize);
        // The 5-byte body is the 4-byte big-endian window size followed by one limit-type byte.
        // writeByte keeps only the low 8 bits, so a limitType of 258 would be sent as 2.
        b.writeByte(limitType);
        return b;
    }

    public int getMessageType() {
        return 6;
    }

}
