/*
 * Receives bus events (method names follow the event-bus convention of main-thread and
 * background-thread handlers) and forwards each to the current ICastSourceCallback. Events that
 * arrive with no callback set are dropped, except a netty-ready event: it is latched in nettyReady
 * and replayed once when setCallback supplies a callback. Session disconnect and socket errors
 * notify the callback and then clear it, and clearing also drops the latch. The drag callback is
 * only stored.
 */
package com.vivo.castmodule;

import com.vivo.castsdk.sdk.common.eventbus.NettyServiceReadyEvent;
import com.vivo.castsdk.sdk.common.eventbus.SocketExceptEvent;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.castsdk.sdk.source.ICastSourceCallback;
import com.vivo.castsdk.sdk.source.IDragCallback;
import com.vivo.easy.logger.EasyLog;

public class ServiceEventHandler {
    /**
     * Set when NettyServiceReadyEvent arrives while callback is null; setCallback replays the
     * event once and clears the flag.
     */
    private boolean nettyReady = false;
    private ICastSourceCallback callback;
    private IDragCallback dragCallback;

    public ServiceEventHandler(ICastSourceCallback callback) {
        this.callback = callback;
    }

    /**
     * Resets the latch together with the callback, so a pending ready signal is not delivered to a
     * callback set later.
     */
    private void clearCallback() {
        EasyLog.debug("ServiceEventHandler", "release mCallback");
        callback = null;
        nettyReady = false;
    }

    /**
     * Tells the current callback to tear down its media projection callback before dropping it.
     */
    public void releaseCallbacks() {
        if (null != callback) {
            callback.onMediaProjectionRegisterCallbackDeInit();
        }
        clearCallback();
    }

    public void notifyMirrorStop() {
        releaseCallbacks();
    }

    public void onEventMainThread(SessionHolder event) {
        if (null != callback) {
            callback.onSessionConnected(event.session);
        }
    }

    public void setCallback(ICastSourceCallback callback) {
        this.callback = callback;
        // The replay happens only here; the constructor does not consult the latch.
        if (nettyReady) {
            EasyLog.debug("ServiceEventHandler", "setCallback: nettyServiceReady is true");
            this.callback.onNettyServiceReady();
            nettyReady = false;
        }
    }

    public void onEventMainThread(SessionWrapper event) {
        if (null != callback) {
            callback.onSessionDisconnected(event.session);
            clearCallback();
        }
    }

    public void addCastSourceCallback(ICastSourceCallback callback) {
        setCallback(callback);
    }

    public void addDragEventCallback(IDragCallback callback) {
        setDragCallback(callback);
    }

    public void setDragCallback(IDragCallback callback) {
        this.dragCallback = callback;
    }

    public void onEventBackgroundThread(MediaCodecErrorEvent errorEvent) {
        if (null != callback) {
            EasyLog.info("ServiceEventHandler", "MediaCodecErrorEvent:");
            callback.onMediaCodecError();
        }
    }

    public void onEventBackgroundThread(Placeholder placeholder) {
        if (null != callback) {
            EasyLog.info("ServiceEventHandler", "ConnectSocketReadyEvent:");
            callback.onConnectSocketReady();
        }
    }

    public void onEventBackgroundThread(NettyServiceReadyEvent nettyServiceReadyEvent) {
        if (null != callback) {
            callback.onNettyServiceReady();
        } else {
            nettyReady = true;
        }
    }

    /**
     * Turns on frame dropping in the cast source before calling onStartPing(false), and only when
     * a callback is present.
     */
    public void onEventBackgroundThread(CastModuleHelper pingEvent) {
        if (null != callback) {
            EasyLog.info("ServiceEventHandler", "StartPingEvent:");
            CastSource.getInstance().setSourceDropFrame(true);
            callback.onStartPing(false);
        }
    }

    public void onEventBackgroundThread(CrashResetResourceEvent crashResetResourceEvent) {
        if (null != callback) {
            EasyLog.info("ServiceEventHandler", "CrashResetResourceEvent:");
            callback.onCrashResetResource();
        }
    }

    public void onEventBackgroundThread(SocketExceptEvent event) {
        if (null != callback) {
            callback.onSocketExcept(event);
            clearCallback();
        }
    }
}
