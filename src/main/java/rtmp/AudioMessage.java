/*
 * RTMP audio message (type 8), sent on chunk stream 10. Its body is the raw audio bytes given to
 * setAudioData.
 */
package rtmp;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Arrays;

public class AudioMessage extends MediaMessage {

    byte[] audioData;

    public ByteBuf encodePayload() {
        // wrappedBuffer shares audioData without copying it, so later changes to the array alter
        // the payload.
        return Unpooled.wrappedBuffer(audioData);
    }

    public int getMessageType() {
        return 8;
    }
    
    public int getChunkStreamId() {
        return 10;
    }

    public byte[] getPayload() {
        return audioData;
    }

    public boolean isAacSequenceHeader() {
        // Only the second byte is tested. Any payload of two or more bytes with 0x00 there, such
        // as {0x00, 0x00}, gives true, and a one-byte payload gives false.
        return (audioData.length > 1 && audioData[1] == (byte) 0x00);
    }

    public void setAudioData(byte[] audioData) {
        this.audioData = audioData;
    }

    public String toString() {
        return "AudioMessage [audioData=" + Arrays.toString(audioData) + ", timestampDelta=" + timestampDelta
                + ", timestamp=" + timestamp + ", inboundHeaderLength=" + inboundHeaderLength + ", inboundBodyLength="
                + inboundBodyLength + "]";
    }
}
