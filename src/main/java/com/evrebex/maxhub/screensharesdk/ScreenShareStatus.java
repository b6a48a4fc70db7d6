package com.evrebex.maxhub.screensharesdk;

/**
 * Where the MaxHub screen share stands.
 */
public enum ScreenShareStatus {
    IDLE,
    CONNECTED,
    SCREEN_MIRRORING,
    CAMERA_MIRRORING
}
