package com.evrebex.maxhub.screensharesdk;

import android.content.Context;
import android.content.Intent;

import com.evrebex.maxhub.screensharesdk.mirror.MirrorHelper;
import com.evrebex.maxhub.screensharesdk.mirror.MirrorService;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The phone screen's mirror to the connected board. It keeps the projection grant, moves the
 * share between CONNECTED and SCREEN_MIRRORING, runs the mirror engine (MirrorService and
 * MirrorHelper) and tells its listeners.
 */
public class ScreenMirrorManager implements MirrorManager {
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private int resultCode;
    private Intent resultData;

    @Override
    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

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
    public void startMirror() {
        ScreenShare share = ScreenShare.getInstance();
        if (share.getStatus() == ScreenShareStatus.SCREEN_MIRRORING) {
            return;
        }
        if (share.getStatus() != ScreenShareStatus.CONNECTED) {
            for (Listener listener : listeners) {
                listener.onOutOfRange();
            }
            return;
        }
        if (resultData == null && !MirrorHelper.getInstance().isMediaProjectionExisted()) {
            for (Listener listener : listeners) {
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
        for (Listener listener : listeners) {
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
        for (Listener listener : listeners) {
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
            for (Listener listener : listeners) {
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
}
