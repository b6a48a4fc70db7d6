package com.evrebex.maxhub.screensharesdk;

/**
 * Result of one connect to a board: onSuccess with the board's name, onError with a description
 * and an error type; onSyncWifi hands on the board's Wi-Fi details.
 */
public interface ServerConnectCallback {
    void onError(String errorDesc, int errorType);

    void onSuccess(String deviceInfo);

    void onSyncWifi(String wlanInfo);
}
