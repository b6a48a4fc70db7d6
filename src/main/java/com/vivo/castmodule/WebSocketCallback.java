/*
 * Mirrors Netty channel-handler events for a WebSocket connection: activation, deactivation, each
 * received frame, user events and exceptions, each passed with the ChannelHandlerContext for
 * replying on that channel.
 */
package com.vivo.castmodule;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;

public interface WebSocketCallback{
    void channelActive(ChannelHandlerContext ctx);
    void channelInactive(ChannelHandlerContext ctx);
    void onWebSocketFrame(ChannelHandlerContext ctx, WebSocketFrame frame);
    void userEventTriggered(ChannelHandlerContext ctx, Object evt);
    void exceptionCaught(ChannelHandlerContext ctx, Throwable cause);
}
