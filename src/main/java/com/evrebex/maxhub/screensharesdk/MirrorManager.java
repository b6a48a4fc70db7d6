package com.evrebex.maxhub.screensharesdk;

/**
 * A mirror to the board: its listeners and its stop.
 */
public interface MirrorManager {
    void addListener(Listener listener);

    void removeListener(Listener listener);

    void stopMirror();

    boolean isMirroring();

    interface Listener {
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
