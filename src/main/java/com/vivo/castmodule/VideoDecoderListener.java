/*
 * Callbacks a video decoder raises for redraws, frame size changes, source device info, and
 * MediaCodec status or failure.
 */
package com.vivo.castmodule;

import com.vivo.castsdk.sdk.common.gson.DeviceInfo;

public interface VideoDecoderListener {
    void invalidate();
    void onFrameSizeChanged(int width, int height);
    void onSourceDeviceInfo(DeviceInfo deviceInfo);
    void onMediaCodecValidCode();
    void onMediaCodecException();
}
