package com.evrebex.maxhub.screensharesdk;

import com.evrebex.maxhub.screensharesdk.connection.ConnectionInfo;

/**
 * Session events of the board connection set with ScreenShare.setConnectListener.
 */
public interface ConnectListener {
    void onDisconnect(ConnectionInfo info);

    void onError(String message, int code);
}
