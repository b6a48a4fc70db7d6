package com.evrebex.maxhub.screensharesdk.mirror.video.encode;

/**
 * Receives what an IVideoEncoder produces.
 */
public interface VideoEncodeListener {
    /** One encoded frame: the first size bytes of data, at the presentation time in microseconds. */
    void onEncodeVideoData(byte[] data, int size, long presentationTimeUs);

    void onPrepareEncoderFail(String errorMsg);
}
