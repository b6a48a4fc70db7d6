/*
 * RTMP Window Acknowledgement Size control message (type 5). Its 4-byte big-endian body is the
 * byte count after which the peer should send an acknowledgement.
 */
package rtmp;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class WindowAckSizeMessage extends ControlMessage {

    int windowAckSize;

    public WindowAckSizeMessage(int windowAckSize) {
        this.windowAckSize = windowAckSize;
    }

    public ByteBuf encodePayload() {
        ByteBuf b = Unpooled.buffer(4);
        b.writeInt(windowAckSize);
        return b;
    }

    @Override
    public int getMessageType() {
        return 5;
    }

    public int getWindowAckSize() {
        return windowAckSize;
    }

}
