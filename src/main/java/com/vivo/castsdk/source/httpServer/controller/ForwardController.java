/*
 * Decides per request whether HTTP messages get aggregated, and passes every message on unchanged.
 * It must be registered in the pipeline under FORWARD_CONTROLLER_NAME. An upload POST or PUT has
 * the aggregator named AGGREGATOR_CONTROLLER_NAME removed so its body streams through in parts.
 * Any other request head gets a 1 MB HttpObjectAggregator inserted directly after this handler.
 * Any exception closes the channel and tears down the cast session.
 */
package com.vivo.castsdk.source.httpServer.controller;

import com.vivo.castsdk.sdk.common.settings.CastSettingManager;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.easy.logger.EasyLog;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpObject;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpRequest;

import java.net.URI;
import java.net.URISyntaxException;

public class ForwardController extends SimpleChannelInboundHandler<HttpObject> {
  /**
   * Reason code passed to CastSettingManager.inActive when this handler catches an exception.
   */
  public static final int CAST_CONNECT_CHANNEL_EXCEPTION_CAUGHT = 2036;
  public static final String AGGREGATOR_CONTROLLER_NAME = "Aggregator";
  /**
   * addAfter uses this name as the anchor, so the handler must be registered under it or the
   * insertion fails.
   */
  public static final String FORWARD_CONTROLLER_NAME = "Forward";
  private static final String TAG = "ForwardController";

  public ForwardController() {
    // Auto-release is disabled because every message is fired onward and must keep its reference
    // count for downstream handlers.
    super(false);
  }

  @Override
  protected void channelRead0(ChannelHandlerContext ctx, HttpObject msg) throws URISyntaxException {
    HttpRequest request;
    // Only request heads change the pipeline; the HttpContent parts that follow pass straight
    // through whatever the head set up.
    if (msg instanceof HttpRequest) {
      request = (HttpRequest) msg;
      URI myUri = new URI(request.getUri());
      String path = myUri.getPath();
      EasyLog.debug(TAG, path);
      ChannelPipeline pipeline = ctx.pipeline();
      // For example "POST /upload/a.bin" streams unaggregated, while "GET /upload/a.bin" or "POST
      // /api" is aggregated.
      if (path.startsWith("/upload/")
          && (request.getMethod() == HttpMethod.POST || request.getMethod() == HttpMethod.PUT)) {
        // upload file
        if (pipeline.get(AGGREGATOR_CONTROLLER_NAME) != null) {
          ctx.pipeline().remove(AGGREGATOR_CONTROLLER_NAME);
        }
      } else {
        // aggregate other requests into full messages, limited to 1 MB
        if (pipeline.get(AGGREGATOR_CONTROLLER_NAME) == null) {
          ctx.pipeline()
              .addAfter(FORWARD_CONTROLLER_NAME, AGGREGATOR_CONTROLLER_NAME,
                  new HttpObjectAggregator(1024 * 1024));
        }
      }
    }
    ctx.fireChannelRead(msg);
  }

  @Override
  public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
    EasyLog.error(TAG, "exceptionCaught", cause);
    ctx.close();
    // Besides closing the channel, any error here marks the cast setting inactive and
    // de-initializes the whole cast source.
    CastSettingManager.getInstance().inActive(CAST_CONNECT_CHANNEL_EXCEPTION_CAUGHT);
    CastSource.getInstance().deInit();
  }
}
