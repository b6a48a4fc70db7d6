/*
 * Answers a routed request with the real screen width and height in pixels and whether navigation
 * gestures are enabled. It wraps these in a DeviceSizeBean and hands it to
 * HttpResponses.responseObject; the request method, URI and body are not read.
 */
package com.vivo.castsdk.source.httpServer.controller;

import android.util.DisplayMetrics;

import com.vivo.castmodule.DeviceSizeBean;
import com.vivo.castmodule.HttpResponses;
import com.vivo.castmodule.ScreenCaptureManager;
import com.vivo.castsdk.source.MirrorService;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.router.Routed;

public class DeviceSizeController extends SimpleChannelInboundHandler<Routed> {
  @Override
  protected void channelRead0(ChannelHandlerContext ctx, Routed msg) {
    // Values are fetched on every request rather than cached.
    DisplayMetrics metrics = ScreenCaptureManager.getInstance().getRealMetrics2();
    final int widthPixels = metrics.widthPixels;
    final int heightPixels = metrics.heightPixels;
    boolean naviState = MirrorService.getInstance().isNavigationGestureEnabled();
    DeviceSizeBean sizeBean = new DeviceSizeBean();
    sizeBean.setWidthPixels(widthPixels);
    sizeBean.setHeightPixels(heightPixels);
    sizeBean.setNaviState(naviState);
    HttpResponses.responseObject(ctx, sizeBean);
  }
}
