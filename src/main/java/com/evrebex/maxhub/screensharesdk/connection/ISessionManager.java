/*
 * Contract for the server session: a blocking connect, a blocking wait for the access-code audit
 * reply, disconnect, and status queries. The blocking calls report timeouts and failures by
 * throwing SessionException.
 */
package com.evrebex.maxhub.screensharesdk.connection;

public interface ISessionManager {
    /**
     * 阻塞等待与服务器端连接，超时或重试次数用尽时抛出异常
     * */
    void blockToConnectToServer(ConnectionInfo connectionInfo, String serverIp, int authTimeOut) throws SessionException, InterruptedException;

    /**
     * 等待点控码认证失败或成功回包
     */
    void blockToSafemodeResponse() throws SessionException, InterruptedException;

    /**
     * 断开连接
     * */
    void disconnect();

    /**
     * 获取连接信息
     */
    ConnectionInfo getConnectionInfo();

    /**
     * 获取是否连接成功
     */
    boolean isConnected();

    /**
     * 是否正在等待点控码认证
     */
    boolean isSafemodeWaiting();

    /**
     * 获取心跳断连的回调
     * */
    void onDisconnect();

}
