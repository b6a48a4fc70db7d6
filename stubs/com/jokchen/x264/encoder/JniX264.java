package com.jokchen.x264.encoder;

import java.nio.ByteBuffer;

/**
 * Stand-in for the x264 JNI library (native H.264 encoding; no registry serves it). It encodes
 * nothing: no frame reaches the listener. The mirror uses the platform's MediaCodec encoder
 * wherever the phone has one.
 */
public class JniX264 {
    public JniX264(EncodeListener listener) {
    }

    public void initX264Encode() {
    }

    public void setParameter(int width, int height, int fps, int bitrate) {
    }

    public void encoderH264(ByteBuffer i420, int length, long timeMs) {
    }

    public void closeX264Encode() {
    }
}
