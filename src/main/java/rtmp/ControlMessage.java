/*
 * Fixes chunk stream 2, the protocol-control stream, for the control messages that extend this
 * class.
 */
package rtmp;

public abstract class ControlMessage extends RtmpMessage {
    
    public int getChunkStreamId() {
        return 2;
    }

}
