// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): the audio capture controller. The stand-in captures no
// audio (DeviceCapability), so nothing creates it; start, stop and release have nothing to act on.
package com.hpplay.sdk.source.audio;

import com.hpplay.sdk.source.api.AudioStateListener;

public class SdkController {
    private final AudioStateListener listener;

    public SdkController(AudioStateListener listener, boolean withNotification) {
        this.listener = listener;
    }

    public void start() {
    }

    public void stop() {
    }

    public void release() {
    }
}
