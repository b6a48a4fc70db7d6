// Stand-in for com.tdcq.cameralib.codec.hard.HardEncoder (a private camera library's hardware H.264
// encoder, not served): it keeps the size and who takes its output, and reports the flexible YUV
// 420 input format; with no camera frames here it encodes nothing.
package com.tdcq.cameralib.codec.hard;

import android.media.MediaCodecInfo;

import com.tdcq.cameralib.codec.IEncodeListener;

public class HardEncoder {
    private final IEncodeListener listener;
    private int width;
    private int height;
    private volatile boolean encoding;

    public HardEncoder(IEncodeListener listener) {
        this.listener = listener;
    }

    public void initEncoder(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getEncoderSupportColorFormat() {
        return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
    }

    public void start() {
        encoding = true;
    }

    public void stop() {
        encoding = false;
    }
}
