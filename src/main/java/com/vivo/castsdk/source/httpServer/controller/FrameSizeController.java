/*
 * Replies with the size that ScreenCaptureManager.createSizeForLevel returns for the integer
 * image_quality query parameter.
 */
package com.vivo.castsdk.source.httpServer.controller;

import com.vivo.castmodule.HttpResponses;
import com.vivo.castmodule.ScreenCaptureManager;
import com.vivo.easy.logger.EasyLog;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.router.Routed;

public class FrameSizeController extends Controller<Object> {
  private static final String TAG = "FrameSizeController";

  @Override
  public void process(ChannelHandlerContext ctx, Routed routed, Object content) {
    FullHttpRequest request = (FullHttpRequest) routed.request();
    EasyLog.info(TAG, "GET /frame size ==>  " + request.toString());
    // A missing or non-numeric value makes parseInt throw NumberFormatException, which reaches
    // Controller.exceptionCaught and closes the channel.
    String quality = routed.queryParam("image_quality");
    HttpResponses.responseObject(ctx,
        ScreenCaptureManager.getInstance().createSizeForLevel(Integer.parseInt(quality)));
  }
}
