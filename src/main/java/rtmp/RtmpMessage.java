/*
 * Root of the RTMP message types. Each subclass supplies its message type id, its encoded body and
 * the chunk stream it is sent on. The inbound header and body lengths are only stored here, and
 * none of the encodePayload methods read them.
 */
package rtmp;

import io.netty.buffer.ByteBuf;

public abstract class RtmpMessage {

    int inboundHeaderLength;
    int inboundBodyLength;

    public int getInboundBodyLength() {
        return inboundBodyLength;
    }

    public int getInboundHeaderLength() {
        return inboundHeaderLength;
    }

    public void setInboundBodyLength(int inboundBodyLength) {
        this.inboundBodyLength = inboundBodyLength;
    }

    public void setInboundHeaderLength(int inboundHeaderLength) {
        this.inboundHeaderLength = inboundHeaderLength;
    }

    public abstract int getMessageType();

    public abstract ByteBuf encodePayload();
    
    public abstract int getChunkStreamId();
    
}
