package com.vivo.castmodule.interfaces;

/**
 * 连接请求结果回调
 */
public interface IConnectRequestResult {

    /**
     * 通知接收
     */
    void accept();

    /**
     * 通知拒绝
     */
    void reject(int reason);

    /**
     * 通知拒绝
     */
    void reject();
}
