package com.evrebex.maxhub.screensharesdk.config;

import com.evrebex.maxhub.screensharesdk.MirrorQualityControl;

/**
 * The screen share's settings, as the app sets them at start (ScreenShare.getConfig()): the
 * quality level, whether the mirror service ends with its task, a fixed orientation, the mirroring
 * notification, and the mirror's frame pacing.
 */
public class ScreenRequest {
    /** How the mirror's frame rate is held: by the GL frame control or by the encoder alone. */
    public enum FpsControlType {
        OPENGL_CONTROL,
        ENCODER_CONTROL
    }

    private MirrorQualityControl.Level qualityLevel = MirrorQualityControl.Level.LEVEL_720P;
    private boolean killServiceWhenTaskRemove = true;
    private boolean forceFixedOrientation;
    private boolean showNotification = true;
    private boolean enableBluetooth;
    private boolean mirrorMute;
    private int screenDefaultOrientation;
    private FpsControlType fpsControlType = FpsControlType.ENCODER_CONTROL;

    public MirrorQualityControl.Level getQualityLevel() {
        return qualityLevel;
    }

    public void setQualityLevel(MirrorQualityControl.Level level) {
        qualityLevel = level;
    }

    /** The encoder's bit rate for the quality level. */
    public int getBitRate() {
        return qualityLevel == MirrorQualityControl.Level.LEVEL_1080P ? 8_000_000 : 4_000_000;
    }

    public int getFps() {
        return 30;
    }

    public boolean getIsKillServiceWhenTaskRemove() {
        return killServiceWhenTaskRemove;
    }

    public void setIsKillServiceWhenTaskRemove(boolean kill) {
        killServiceWhenTaskRemove = kill;
    }

    public boolean getForceFixedOrientation() {
        return forceFixedOrientation;
    }

    public void setForceFixedOrientation(boolean fixed) {
        forceFixedOrientation = fixed;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public boolean isEnableBluetooth() {
        return enableBluetooth;
    }

    /** Whether the phone's own sound is muted while its audio goes to the board. */
    public boolean IsMirrorMute() {
        return mirrorMute;
    }

    /** The screen's rotation (Surface.ROTATION_*) that counts as upright. */
    public int getScreenDefaultOration() {
        return screenDefaultOrientation;
    }

    public FpsControlType getFpsControlType() {
        return fpsControlType;
    }
}
