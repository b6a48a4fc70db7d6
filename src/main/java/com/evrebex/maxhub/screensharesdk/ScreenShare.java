package com.evrebex.maxhub.screensharesdk;

import android.content.Context;

import com.evrebex.maxhub.screensharesdk.connection.BoardConnection;

/**
 * Entry of the MaxHub board screen share: the application context, the share's status, and the
 * settings the app makes at start (largest quality, whether the mirror service outlives its task,
 * a fixed orientation while mirroring).
 */
public class ScreenShare {
    private static final ScreenShare INSTANCE = new ScreenShare();

    private Context context;
    private volatile ScreenShareStatus status = ScreenShareStatus.IDLE;
    private MirrorQualityControl.Level mirrorQualityLevel = MirrorQualityControl.Level.LEVEL_720P;
    private boolean killServiceWhenTaskRemove = true;
    private boolean forceFixedOrientation;
    private final BoardConnection connection = new BoardConnection();

    public static ScreenShare getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The connected board (its name for the device list).
     */
    public BoardConnection getConnectManager() {
        return connection;
    }

    public Context getContext() {
        return context;
    }

    public ScreenShareStatus getStatus() {
        return status;
    }

    public void setStatus(ScreenShareStatus status) {
        this.status = status;
    }

    public void setMirrorQualityLevel(MirrorQualityControl.Level level) {
        mirrorQualityLevel = level;
    }

    public void setIsKillServiceWhenTaskRemove(boolean kill) {
        killServiceWhenTaskRemove = kill;
    }

    public void setForceFixedOrientation(boolean fixed) {
        forceFixedOrientation = fixed;
    }

    /** Ends the share: back to idle. */
    public void disconnect() {
        status = ScreenShareStatus.IDLE;
    }
}
