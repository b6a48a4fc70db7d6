/*
 * Base for a mirror to the board. It keeps a set of listeners, an optional MirrorProtocolService
 * and a status. Requests go out through the service, and the board's answers come back through the
 * Mirror.Listener callbacks, which reset the status and then tell every listener. Subclasses
 * decide what counts as mirroring, and may replace the start and stop paths.
 */
package com.evrebex.maxhub.screensharesdk;

import com.evrebex.maxhub.mobile.protocol.base.Mirror;
import com.evrebex.maxhub.mobile.protocol.newprotocol.mirror.MirrorProtocolService;
import com.evrebex.maxhub.screensharesdk.status.MirrorStatus;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A mirror to the board (the screen's or the camera's): its listeners, its protocol service and
 * status, and what the board answers through the protocol.
 */
public abstract class MirrorManager implements Mirror.Listener {
    protected final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();
    protected MirrorProtocolService mService;
    protected volatile MirrorStatus mStatus = MirrorStatus.IDLE;

    public void addListener(Listener listener) {
        // Null and duplicate listeners are ignored, so each listener gets each event once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public void removeAllListener() {
        mListeners.clear();
    }

    public abstract boolean isMirroring();

    /** Asks the board for the mirror; its answer comes back as onMirrorSuccess or onMirrorFail. */
    public void startMirror() {
        // Without a service nothing is sent and no listener hears anything.
        if (mService != null) {
            mService.startMirror();
        }
    }

    public void stopMirror() {
        // A stop when not mirroring does nothing, so listeners never get onExit twice.
        if (!isMirroring()) {
            return;
        }
        if (mService != null) {
            mService.stopMirror();
        }
        onMirrorEnded();
        for (Listener listener : mListeners) {
            listener.onExit();
        }
    }

    /** Ends the mirror and lets its protocol service go. */
    public void destroyMirror() {
        // stopMirror runs while the service is still set, so the board still gets the stop
        // command.
        stopMirror();
        mService = null;
    }

    public void destroy() {
    }

    protected void mirrorSuccess() {
        for (Listener listener : mListeners) {
            listener.onSuccess();
        }
    }

    private void onMirrorEnded() {
        mStatus = MirrorStatus.IDLE;
        // Only a camera mirror returns the share to CONNECTED. Any other status is left for the
        // subclass to handle.
        if (ScreenShare.getInstance().getStatus() == ScreenShareStatus.CAMERA_MIRRORING) {
            ScreenShare.getInstance().setStatus(ScreenShareStatus.CONNECTED);
        }
    }

    @Override
    public void onMirrorSuccess() {
        mirrorSuccess();
    }

    @Override
    public void onMirrorSuccess(int videoPort) {
        // The video port is ignored; both success paths do the same thing.
        mirrorSuccess();
    }

    @Override
    public void onMirrorFail(String message, int code) {
        onMirrorEnded();
        for (Listener listener : mListeners) {
            listener.onError();
        }
    }

    @Override
    public void onMirrorExitByServer() {
        onMirrorEnded();
        for (Listener listener : mListeners) {
            listener.onMirrorExitByServer();
        }
    }

    @Override
    public void onOutOfRange() {
        // Listeners are told, but neither the status nor the share changes.
        for (Listener listener : mListeners) {
            listener.onOutOfRange();
        }
    }

    @Override
    public void onMirrorStartEncode() {
    }

    @Override
    public void onMirrorStopEncode() {
    }

    public interface Listener {
        void onError();

        void onExit();

        void onMirrorExitByServer();

        void onNotifyTcpInfo(int tcpInfo);

        void onOutOfRange();

        void onRequestDenied();

        void onSessionAuditError();

        void onSuccess();
    }
}
