/*
 * RTMP video message (type 9) on chunk stream 12, whose body is the raw video bytes. toString
 * leaves those bytes out.
 */
package rtmp;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class VideoMessage extends MediaMessage {

    byte[] videoData;

    public ByteBuf encodePayload() {
        return Unpooled.wrappedBuffer(videoData);
    }

    public int getMessageType() {
        return 9;
    }
    
    public int getChunkStreamId() {
        return 12;
    }

    public byte[] getPayload() {
        return videoData;
    }

    public boolean isAvcSequenceHeader() {
        // This needs at least three bytes, a first byte of 0x17 and a second byte of 0x00. So
        // {0x17, 0x00, 0x00} is true, while {0x17, 0x01, 0x00} and the two-byte {0x17, 0x00} are
        // false.
        return isKeyFrame() && videoData.length > 2 && videoData[1] == 0x00;
    }

    public boolean isKeyFrame() {
        // This needs two or more bytes, so a lone {0x17} is false.
        return videoData.length > 1 && videoData[0] == 0x17;
    }

    public void setVideoData(byte[] videoData) {
        this.videoData = videoData;
    }
    
    
    public String toString() {
        return "VideoMessage [timestampDelta=" + timestampDelta + ", timestamp=" + timestamp + ", inboundHeaderLength="
                + inboundHeaderLength + ", inboundBodyLength=" + inboundBodyLength + "]";
    }
    
}
