/*
 * Common base for audio and video messages. It holds a boxed timestamp and timestamp delta, which
 * stay null until set, and getPayload returns the raw body bytes.
 */
package rtmp;

public abstract class MediaMessage extends RtmpMessage {
    
    Integer timestamp;
    Integer timestampDelta;
    
    public Integer getTimestamp() {
        return timestamp;
    }
    
    public Integer getTimestampDelta() {
        return timestampDelta;
    }
    
    public void setTimestamp(Integer timestamp) {
        this.timestamp = timestamp;
    }
    
    public void setTimestampDelta(Integer timestampDelta) {
        this.timestampDelta = timestampDelta;
    }
    
    public abstract byte[] getPayload();

}
