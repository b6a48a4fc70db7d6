/*
 * RTMP AMF0 command message (type 20) on chunk stream 3. encodePayload writes the values with
 * AMF0, in list order, into a growable buffer.
 */
package rtmp;

import com.vivo.upnpserver.rtmpserver.amf.AMF0;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;

public class CommandMessage extends RtmpMessage {

    List<Object> values;

    public CommandMessage(List<Object> values) {
        // The list is kept by reference, so changes made to it before encoding appear in the
        // payload.
        this.values = values;
    }

    public ByteBuf encodePayload() {
        ByteBuf b = Unpooled.buffer();
        AMF0.encode(b, values);
        return b;
    }

    public int getMessageType() {
        return 20;
    }

    public int getChunkStreamId() {
        return 3;
    }

    public List<Object> getValues() {
        return values;
    }

}
