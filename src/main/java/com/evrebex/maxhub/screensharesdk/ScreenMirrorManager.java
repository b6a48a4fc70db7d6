package com.evrebex.maxhub.screensharesdk;

import android.content.Context;
import android.content.Intent;

import com.evrebex.maxhub.screensharesdk.mirror.MirrorHelper;
import com.evrebex.maxhub.screensharesdk.mirror.MirrorService;

/**
 * The phone screen's mirror to the connected board. It keeps the projection grant, moves the
 * share between CONNECTED and SCREEN_MIRRORING, runs the mirror engine (MirrorService and
 * MirrorHelper) and tells its listeners.
 */
public class ScreenMirrorManager extends MirrorManager {
    private int resultCode;
    private Intent resultData;

    /**
     * Takes the user's screen-capture grant and starts mirroring with it.
     */
    public void startScreenMirror(Context context, int resultCode, Intent resultData) {
        ScreenShare.getInstance().init(context);
        this.resultCode = resultCode;
        this.resultData = resultData;
        startMirror();
    }

    /**
     * Mirrors when a board is connected and a grant is held; without a connected board the
     * listeners get onOutOfRange, without a grant onRequestDenied.
     */
    @Override
    public void startMirror() {
        ScreenShare share = ScreenShare.getInstance();
        if (share.getStatus() == ScreenShareStatus.SCREEN_MIRRORING) {
            return;
        }
        if (share.getStatus() != ScreenShareStatus.CONNECTED) {
            for (Listener listener : mListeners) {
                listener.onOutOfRange();
            }
            return;
        }
        if (resultData == null && !MirrorHelper.getInstance().isMediaProjectionExisted()) {
            for (Listener listener : mListeners) {
                listener.onRequestDenied();
            }
            return;
        }
        share.setStatus(ScreenShareStatus.SCREEN_MIRRORING);
        if (resultData != null) {
            MirrorHelper.getInstance().setResultCode(resultCode);
            MirrorHelper.getInstance().setResultData(resultData);
        }
        MirrorService.startMe(share.getContext());
        for (Listener listener : mListeners) {
            listener.onSuccess();
        }
    }

    @Override
    public void stopMirror() {
        if (!isMirroring()) {
            return;
        }
        ScreenShare share = ScreenShare.getInstance();
        share.setStatus(ScreenShareStatus.CONNECTED);
        resultData = null;
        MirrorHelper.getInstance().stopProjection();
        if (share.getConfig().isShowNotification()) {
            MirrorService.sendStopMirrorNotificationBroadcast();
        } else {
            MirrorService.stopMe(share.getContext());
        }
        for (Listener listener : mListeners) {
            listener.onExit();
        }
    }

    /** The board ended the mirror (or the session): back to the given status, listeners told. */
    void onMirrorExitByServer(ScreenShareStatus next) {
        boolean wasMirroring = isMirroring();
        ScreenShare.getInstance().setStatus(next);
        resultData = null;
        release();
        if (wasMirroring) {
            for (Listener listener : mListeners) {
                listener.onMirrorExitByServer();
            }
        }
    }

    /** The board session is gone: the mirror service stops and the projection goes. */
    void release() {
        MirrorService.cancelTask();
        MirrorService.stopMe(ScreenShare.getInstance().getContext());
        MirrorHelper.getInstance().destroyProject();
    }

    @Override
    public boolean isMirroring() {
        return ScreenShare.getInstance().getStatus() == ScreenShareStatus.SCREEN_MIRRORING;
    }

    public boolean isScreenMirroring() {
        return isMirroring();
    }

    /** The screen's frame pacing follows MirrorService's engine, not the board's feedback. */
    @Override
    public void onBufferCountFeedback(int bufferCount) {
    }

    @Override
    public void onBufferIsFull(boolean isFull) {
    }

    @Override
    public void onResolutionChange(int width, int height) {
    }
}
