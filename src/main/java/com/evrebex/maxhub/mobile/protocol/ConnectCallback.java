package com.evrebex.maxhub.mobile.protocol;

/**
 * The outcome of one connect to the board's command channel.
 */
public interface ConnectCallback {
    void onConnectFail(int error);

    void onConnectSuccess();
}
