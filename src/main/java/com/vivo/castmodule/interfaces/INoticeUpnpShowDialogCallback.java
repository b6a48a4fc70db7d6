/*
 * Callback that reports an accept or reject decision, each with or without an int type.
 */
package com.vivo.castmodule.interfaces;

/**
 * 是否进行操作的回调
 */

public interface INoticeUpnpShowDialogCallback {

    /**
     * 通知接受连接
     */
    void accept();

    /**
     * 通知接受连接
     */
    void accept(int type);

    /**
     * 通知拒绝连接
     */
    void reject();

    void reject(int type);

}
