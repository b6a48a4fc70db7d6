/*
 * Listener for source-side lifecycle events. It receives session connect and disconnect with their
 * Session, socket and Netty service readiness, socket exceptions, crash resets, MediaProjection
 * callback teardown, ping toggling and MediaCodec errors.
 */
package com.vivo.castsdk.sdk.source;

import com.vivo.castsdk.sdk.common.eventbus.SocketExceptEvent;
import com.vivo.castsdk.sdk.common.gson.Session;

public interface ICastSourceCallback {
    void onCrashResetResource();

    /**
     * socket异常通知
     * */
    void onSocketExcept(SocketExceptEvent socketExceptEvent);

    void onSessionConnected(Session session);

    void onSessionDisconnected(Session session);

    void onConnectSocketReady();

    void onNettyServiceReady();

    void onMediaProjectionRegisterCallbackDeInit();

    void onStartPing(boolean isStartPing);

    void onMediaCodecError();

}
