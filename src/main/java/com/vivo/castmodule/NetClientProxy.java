package com.vivo.castmodule;

/**
 * The sink's one client to the source's HTTP/WebSocket server: every caller goes through the same
 * {@link NettyClientController}, a {@link NettyHttpService}.
 */
public final class NetClientProxy {
    private static final NettyClientController INSTANCE = new NettyHttpService();

    private NetClientProxy() {
    }

    public static NettyClientController getInstance() {
        return INSTANCE;
    }
}
