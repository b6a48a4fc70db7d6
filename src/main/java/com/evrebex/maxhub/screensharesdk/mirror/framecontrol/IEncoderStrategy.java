package com.evrebex.maxhub.screensharesdk.mirror.framecontrol;

/**
 * How the captured screen reaches the encoder's input surface (VideoEncoder.initSurfaceStrategy).
 */
public interface IEncoderStrategy {
    /** Builds the path into the encoder and its virtual display. */
    void initVirtualDisplay(VideoEncoder encoder);

    /** Moves the next frame along. */
    void recordVirtualDisplay();

    void release();

    void setFrameRate(int rate);
}
