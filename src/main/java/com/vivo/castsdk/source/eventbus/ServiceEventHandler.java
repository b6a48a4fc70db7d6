/*
 * Relays bus events to the cast source callback, with one handler method per event type. After a
 * socket exception or a session disconnect the callback is dropped, and it is also dropped on the
 * projection deinit call. Later events are then ignored until setCallback installs a new callback.
 * A netty-ready event that arrives with no callback set is remembered and delivered once by
 * setCallback.
 */
package com.vivo.castsdk.source.eventbus;

import com.vivo.castmodule.SessionHolder;
import com.vivo.castmodule.SessionWrapper;
import com.vivo.castsdk.sdk.common.eventbus.NettyServiceReadyEvent;
import com.vivo.castsdk.sdk.common.eventbus.SocketExceptEvent;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.castsdk.sdk.source.ICastSourceCallback;
import com.vivo.castsdk.sdk.source.IDragCallback;
import com.vivo.easy.logger.EasyLog;

public class ServiceEventHandler {
    private static final String TAG = "ServiceEventHandler";

    /**
     * Null means events are ignored; release clears it, and only the constructor and setCallback
     * set it.
     */
    private ICastSourceCallback mCallback;
    private IDragCallback mDragCallback;
    /**
     * Set when a netty-ready event finds no callback; setCallback consumes and clears it, and
     * release resets it.
     */
    private boolean nettyServiceReady = false;

    public ServiceEventHandler(ICastSourceCallback callback) {
        mCallback = callback;
    }

    private void release() {
        EasyLog.d(TAG, "release mCallback");
        mCallback = null;
        nettyServiceReady = false;
    }

    public void onEventBackgroundThread(NettyServiceReadyEvent event) {
        // A single read into a local makes the null check and the call use the same reference,
        // even if another thread releases the callback meanwhile.
        ICastSourceCallback callback = mCallback;
        if (callback != null) {
            callback.onNettyServiceReady();
        } else {
            nettyServiceReady = true;
        }
    }

    public void onEventBackgroundThread(SocketExceptEvent event) {
        ICastSourceCallback callback = mCallback;
        if (callback != null) {
            callback.onSocketExcept(event);
            // The callback is told first and dropped after; with no callback set the event is
            // ignored and nothing is reset.
            release();
        }
    }

    public void onEventBackgroundThread(ConnectSocketReadyEvent event) {
        if (mCallback != null) {
            EasyLog.i(TAG, "ConnectSocketReadyEvent:");
            mCallback.onConnectSocketReady();
        }
    }

    public void onEventBackgroundThread(CrashResetResourceEvent event) {
        if (mCallback != null) {
            EasyLog.i(TAG, "CrashResetResourceEvent:");
            mCallback.onCrashResetResource();
        }
    }

    public void onEventBackgroundThread(MediaCodecErrorEvent event) {
        if (mCallback != null) {
            EasyLog.i(TAG, "MediaCodecErrorEvent:");
            mCallback.onMediaCodecError();
        }
    }

    public void onEventBackgroundThread(StartPingEvent event) {
        if (mCallback != null) {
            EasyLog.i(TAG, "StartPingEvent:");
            // Frame dropping on the source is switched on before the callback hears of the ping,
            // and onStartPing always gets false here.
            CastSource.getInstance().setSourceDropFrame(true);
            mCallback.onStartPing(false);
        }
    }

    public void onEventMainThread(SessionHolder event) {
        ICastSourceCallback callback = mCallback;
        if (callback != null) {
            callback.onSessionConnected(event.session);
        }
    }

    public void onEventMainThread(SessionWrapper event) {
        ICastSourceCallback callback = mCallback;
        if (callback != null) {
            callback.onSessionDisconnected(event.session);
            // Same order as the socket case: notify, then release; nothing is reset when no
            // callback is set.
            release();
        }
    }

    public void onMediaProjectionRegisterCallbackDeInit() {
        ICastSourceCallback callback = mCallback;
        if (callback != null) {
            callback.onMediaProjectionRegisterCallbackDeInit();
        }
        // Unlike the socket and disconnect handlers, release runs even without a callback, which
        // also clears a pending netty-ready flag.
        release();
    }

    public void setCallback(ICastSourceCallback callback) {
        mCallback = callback;
        // Delivers a netty-ready event that came in while no callback was set, then clears the
        // flag so it is delivered only once.
        if (nettyServiceReady) {
            EasyLog.d(TAG, "setCallback: nettyServiceReady is true");
            mCallback.onNettyServiceReady();
            nettyServiceReady = false;
        }
    }

    public void setDragCallback(IDragCallback callback) {
        mDragCallback = callback;
    }


}
