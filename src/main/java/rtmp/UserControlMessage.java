/*
 * RTMP User Control message (type 4) on chunk stream 2. It is built directly on RtmpMessage rather
 * than on ControlMessage.
 */
package rtmp;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class UserControlMessage extends RtmpMessage {

    short eventType;
    int eventData;

    public UserControlMessage(short eventType, int eventData) {
        this.eventType = eventType;
        this.eventData = eventData;
    }

    /**
     * Event type 0 is Stream Begin and event type 1 is Stream EOF. Each carries the stream id as
     * its event data.
     */
    public static UserControlMessage createStreamBegin(int streamId) {
        return new UserControlMessage((short) 0, streamId);
    }
    
    public static UserControlMessage createStreamEof(int streamId) {
        return new UserControlMessage((short) 1, streamId);
    }

    public ByteBuf encodePayload() {
        // The body is 6 bytes: the 2-byte event type, then the 4-byte event data, both big-endian.
        ByteBuf b = Unpooled.buffer(6);
        b.writeShort(eventType);
        b.writeInt(eventData);
        return b;
    }

    public int getMessageType() {
        return 4;
    }

    public int getChunkStreamId() {
        return 2;
    }

}
