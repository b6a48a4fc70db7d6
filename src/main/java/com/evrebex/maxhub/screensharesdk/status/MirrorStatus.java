package com.evrebex.maxhub.screensharesdk.status;

/**
 * Where one mirror manager's mirror stands.
 */
public enum MirrorStatus {
    IDLE,
    SCREEN_MIRRORING,
    CAMERA_MIRRORING
}
