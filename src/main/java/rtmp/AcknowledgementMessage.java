/*
 * RTMP Acknowledgement control message (type 3). Its 4-byte big-endian body carries the sequence
 * number, the count of bytes received so far.
 */
package rtmp;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class AcknowledgementMessage extends ControlMessage {

    int sequenceNumber;

    public AcknowledgementMessage(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public ByteBuf encodePayload() {
        ByteBuf b = Unpooled.buffer(4);
        b.writeInt(sequenceNumber);

        return b;
    }

    public int getMessageType() {
        return 3;
    }

}
