/*
 * Wires a VideoEncoder to a GlVideoRender so the captured screen passes through a GL stage that
 * paces frames before the encoder sees them. initVirtualDisplay builds the render on the encoder's
 * input surface and points the virtual display at the render's decode surface. Each
 * recordVirtualDisplay call then runs one render step.
 */
package com.evrebex.maxhub.screensharesdk.mirror.framecontrol;

import android.view.Surface;

import com.evrebex.maxhub.screensharesdk.common.utils.RLog;

public class FrameControlStrategy implements IEncoderStrategy {

    private static final String TAG = "FrameControlStrategy";
    private GlVideoRender mVideoRender;

    /**
     * The callback runs on the thread that calls start(), right after a frame is swapped, so
     * encoder output is drained once per drawn frame.
     */
    private void initEgl(VideoEncoder videoEncoder, int width, int height) {
        mVideoRender = new GlVideoRender(width, height);
        Surface inputSurface = videoEncoder.getInputSurface();
        mVideoRender.init(inputSurface);
        mVideoRender.setCallBack(new GlVideoRender.OnFrameCallback() {
            @Override
            public void onUpdate() {
                videoEncoder.recordVirtualDisplay();
            }
        });
    }

    @Override
    public void initVirtualDisplay(VideoEncoder encoder) {
        int encoderWidth = encoder.getEncoderWidth();
        int encoderHeight = encoder.getEncoderHeight();
        initEgl(encoder, encoderWidth, encoderHeight);
        encoder.createVirtualDisplay(mVideoRender, encoderWidth, encoderHeight);
    }

    @Override
    public void recordVirtualDisplay() {
        mVideoRender.start();
    }

    @Override
    public void release() {
        if (mVideoRender != null) {
            mVideoRender.release();
            mVideoRender = null;
        }
    }

    @Override
    public void setFrameRate(int rate) {
        // Before initVirtualDisplay the rate is only logged, not stored, so it must be set again
        // afterwards.
        if (mVideoRender != null) {
            mVideoRender.setFps(rate);
        } else {
            RLog.d(TAG, "setFrameRate mVideoRender not init,ignore");
        }
    }
}
