package com.jokchen.x264.encoder;

/**
 * Stand-in for the x264 JNI library (native H.264 encoding; no registry serves it). It keeps the
 * parameters it is given and encodes nothing: no frame reaches the listener. The mirror uses the
 * platform's MediaCodec encoder wherever the phone has one.
 */
public class JniX264 {
    private final EncodeListener listener;
    private boolean open;
    private int width;
    private int height;

    public JniX264(EncodeListener listener) {
        this.listener = listener;
    }

    public void initX264Encode() {
        open = true;
    }

    public void setParameter(int width, int height, int fps, int bitrate) {
        this.width = width;
        this.height = height;
    }

    public void encoderH264(java.nio.ByteBuffer i420, int length, long timeMs) {
        // no native encoder here
    }

    public void closeX264Encode() {
        open = false;
    }
}
