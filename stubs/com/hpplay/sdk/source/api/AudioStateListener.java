// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): audio encoder events.
package com.hpplay.sdk.source.api;

public interface AudioStateListener {
    void onStartEncoder();

    void onAudioEncoderExit();
}
