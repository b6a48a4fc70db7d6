/*
 * Adapter for MirrorManager.Listener in which every callback does nothing, so a subclass overrides
 * only the mirror events it cares about.
 */
package com.evrebex.maxhub.screensharesdk.callback;

import com.evrebex.maxhub.screensharesdk.MirrorManager;

/**
 * 基于 {@link MirrorManager.Listener} 的简化版本，所有回调默认为空实现.
 */
public abstract class MultiListener implements MirrorManager.Listener {

    /**
     *  镜像发生的错误。
     */
    @Override
    public void onError() {}

    /**
     * Overload of onError that carries the session id and mirror id of the failing mirror; it is
     * also empty by default.
     */
    public void onError(String sessionId, int mirrorId) {}

    /**
     * 镜像退出的回调。
     */
    @Override
    public void onExit() {}

    /**
     * 镜像被服务端退出的回调。
     */
    @Override
    public void onMirrorExitByServer() {}

    /**
     * 通知Tcp信息
     */
    @Override
    public void onNotifyTcpInfo(int tcpInfo) {}

    /**
     * 镜像未连接或连接超过激活窗口范围的回调
     */
    @Override
    public void onOutOfRange() {}

    /**
     * 镜像被拒绝的回调.
     */
    @Override
    public void onRequestDenied() {}

    /**
     * 点控码认证过程中发生错误
     */
    @Override
    public void onSessionAuditError() {}

    /**
     *  镜像开始的回调
     */
    @Override
    public void onSuccess() {}
}
