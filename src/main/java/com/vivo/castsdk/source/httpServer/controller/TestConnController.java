/*
 * Answers every routed request with a success response, which serves as a connection check; its
 * nested text-frame handler ignores every frame it receives.
 */
package com.vivo.castsdk.source.httpServer.controller;

import com.vivo.castmodule.HttpResponses;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.router.Routed;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

public class TestConnController extends SimpleChannelInboundHandler<Routed> {
    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Routed request) {
        HttpResponses.respondSuccessWithConnection(ctx, true);
    }

    public class ImplKeyEventController extends
            SimpleChannelInboundHandler<TextWebSocketFrame> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx,
                                    TextWebSocketFrame msg) {
            //nothing
        }
    }
}
