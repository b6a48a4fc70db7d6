package com.vivo.castmodule.interfaces;

import com.vivo.castmodule.common.p2p.DeviceConnectionInfo;

/**
 * Connect Callback
 */
public interface ICastConnectCallback {

    /**
     * socket init
     */
    default void onConnectSocketInit() {}

    /**
     * connect success.
     *
     * @param deviceConnectionInfo deviceConnectionInfo
     */
    void onConnectSuccess(DeviceConnectionInfo deviceConnectionInfo);

    /**
     * disconnect
     *
     * @param deviceId deviceId
     */
    void onDisconnect(String deviceId);

    /**
     * connect fail.
     *
     * @param errorCode errorCode
     * @param message   message
     */
    void onConnectFail(int errorCode, String message);
}
