package com.evrebex.maxhub.screensharesdk.mirror.video.encode;

import android.view.Surface;

import com.evrebex.maxhub.screensharesdk.common.codec.Resolution;

/**
 * A mirror video encoder (MediaCodec or x264): set up with a size, frame rate and bit rate, fed
 * through its surface, handing encoded frames to its listener.
 */
public interface IVideoEncoder {
    /** A new frame is in the input. */
    void onDateUpdate();

    Surface getSurface();

    void release();

    void requestKeyFrame();

    void resumeEncoding();

    void setEncoderParameter(Resolution resolution, int fps, int bps);

    void setVideoEncodeListener(VideoEncodeListener encodeListener);

    void start();
}
