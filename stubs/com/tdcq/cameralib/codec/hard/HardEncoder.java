// Stand-in for com.tdcq.cameralib.codec.hard.HardEncoder (a private camera library's hardware H.264
// encoder, not served): it reports the flexible YUV 420 input format; with no camera frames here it
// encodes nothing, so its listener gets no data.
package com.tdcq.cameralib.codec.hard;

import android.media.MediaCodecInfo;

import com.tdcq.cameralib.codec.IEncodeListener;

public class HardEncoder {
    public HardEncoder(IEncodeListener listener) {
    }

    public void initEncoder(int width, int height) {
    }

    public int getEncoderSupportColorFormat() {
        return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
    }
}
