/*
 * Upgrades a routed HTTP request to a WebSocket and then answers each text frame with device size
 * data. process appends a WebSocket protocol handler and an inner frame handler to the pipeline.
 * It then re-fires the request so the protocol handler can perform the handshake. After the
 * upgrade, every text frame, whatever its text, gets a JSON reply holding the real screen width
 * and height in pixels and the navigation-gesture state.
 */
package com.vivo.castsdk.source.httpServer.controller;

import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.vivo.castmodule.DeviceSizeBean;
import com.vivo.castmodule.ScreenCaptureManager;
import com.vivo.castsdk.source.MirrorService;
import com.vivo.easy.logger.EasyLog;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOption;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.router.Routed;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;

public class DeviceSizeByWebController extends Controller<Object> {
  /**
   * Shadows Controller.TAG, so log lines from this class use this tag.
   */
  private final String TAG = "DeviceSizeByWebController";

  @Override
  public void process(ChannelHandlerContext ctx, Routed routed, Object content) {
    FullHttpRequest request = ((FullHttpRequest) routed.request());
    EasyLog.info(TAG, "GET /deviceSize on web ==>  " + request.toString());
    // Enlarges the socket send buffer to 1024 * 1024 = 1048576 bytes for this channel.
    ctx.channel().config().setOption(ChannelOption.SO_SNDBUF, 1024 * 1024);
    ctx.pipeline()
        .addLast(
            new WebSocketServerProtocolHandler(
                "/mirror/device_size_websocket",
                "v1.hc.cast.example",
                true))
        .addLast(new ImpWebControlVersionController());
    // The inherited handler releases the routed message once process returns, so the request is
    // retained to keep its reference count above zero for the handlers that receive it next.
    request.retain();
    // Hands the request on to the handlers after this one, including the newly appended protocol
    // handler, which performs the handshake.
    ctx.fireChannelRead(request);
  }

  /**
   * Inner handler that serves frames after the upgrade; it is created per request and shares the
   * outer TAG.
   */
  public class ImpWebControlVersionController
      extends SimpleChannelInboundHandler<TextWebSocketFrame> {
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
      super.channelInactive(ctx);
      EasyLog.debug(TAG, "channelInactive");
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, TextWebSocketFrame msg) {
      EasyLog.info(TAG, "msg : " + msg.text());
      final Gson gson = new Gson();
      // Metrics are queried again for every frame, not cached, so each reply reflects the current
      // values.
      final DisplayMetrics displayMetrics =
          ScreenCaptureManager.getInstance().getRealMetrics2();
      final int widthPixels = displayMetrics.widthPixels;
      final int heightPixels = displayMetrics.heightPixels;
      boolean naviState = MirrorService.getInstance().isNavigationGestureEnabled();
      DeviceSizeBean sizeBean = new DeviceSizeBean();
      sizeBean.setWidthPixels(widthPixels);
      sizeBean.setHeightPixels(heightPixels);
      sizeBean.setNaviState(naviState);
      EasyLog.info(TAG, "sendBody : " + gson.toJson(sizeBean));
      // Replies on the same channel once per incoming frame; the incoming text is only logged.
      ctx.channel().writeAndFlush(new TextWebSocketFrame(gson.toJson(sizeBean)));
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
      // The superclass forwards the exception to the next handler in the pipeline before this logs
      // it.
      super.exceptionCaught(ctx, cause);
      EasyLog.error(TAG, "exceptionCaught " + cause.getMessage());
    }
  }
}
