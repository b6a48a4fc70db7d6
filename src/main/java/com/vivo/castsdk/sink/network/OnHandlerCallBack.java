/*
 * Receives the Netty events of the control and screen channels: WebSocket frames read, activation,
 * user events, errors and closure, each with its channel context.
 */
package com.vivo.castsdk.sink.network;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;

public interface OnHandlerCallBack {

    void channelRead0(ChannelHandlerContext ctx, WebSocketFrame msg);

    void channelActive(ChannelHandlerContext ctx);

    void userEventTriggered(ChannelHandlerContext ctx, Object evt);

    void exceptionCaught(ChannelHandlerContext ctx, Throwable cause);

    void channelInactive(ChannelHandlerContext ctx);


}
