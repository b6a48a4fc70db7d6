/*
 * RTMP AMF0 data message (type 18) on chunk stream 3. Like CommandMessage, it encodes the stored
 * list with AMF0 in list order, but it carries a different type id.
 */
package rtmp;

import com.vivo.upnpserver.rtmpserver.amf.AMF0;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;

public class DataMessage extends RtmpMessage {

    List<Object> values;

    public DataMessage(List<Object> values) {
        this.values = values;
    }

    public ByteBuf encodePayload() {
        ByteBuf b = Unpooled.buffer();
        AMF0.encode(b, values);
        return b;
    }

    public int getMessageType() {
        return 18;
    }

    public int getChunkStreamId() {
        return 3;
    }

    public List<Object> getValues() {
        return values;
    }

}
