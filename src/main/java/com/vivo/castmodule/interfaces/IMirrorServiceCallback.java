package com.vivo.castmodule.interfaces;

/**
 * 镜像服务回调
 */
public interface IMirrorServiceCallback {

    /**
     * 拒绝镜像
     *
     * @param reason 拒绝原因
     */
    void reject(int reason);
}
