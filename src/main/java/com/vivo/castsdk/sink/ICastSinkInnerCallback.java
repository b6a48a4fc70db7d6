/*
 * Declares callbacks for invalidation, frame size changes, media codec start and valid-code
 * events, and received source device info.
 */
package com.vivo.castsdk.sink;

import com.vivo.castsdk.sdk.common.gson.DeviceInfo;

public interface ICastSinkInnerCallback {

    void invalidate();

    void onFrameSizeChanged(int width, int height);

    void onMediaCodecStart();

    void onMediaCodecValidCode();

    void onSourceDeviceInfo(DeviceInfo deviceInfo);
}
