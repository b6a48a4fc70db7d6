/*
 * Base Netty handler for routed HTTP requests. On each read it records the request URI. For a POST
 * or PUT that arrives as a full message, it deserializes the JSON body with Gson into the type the
 * concrete subclass binds T to. It then calls the subclass's process with the request and the
 * parsed body, or null. On an error it logs, posts an event for the screen-mirror path, and closes
 * the channel.
 */
package com.vivo.castsdk.source.httpServer.controller;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.castsdk.sdk.common.eventbus.SocketExceptEvent;
import com.vivo.easy.logger.EasyLog;

import eventbus.EventBusHolder;

import io.netty.buffer.ByteBufInputStream;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpMessage;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.router.Routed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.ExecutionException;

public abstract class Controller<T> extends SimpleChannelInboundHandler<Routed> {
  protected static final Gson gson = new Gson();
  public static final String TAG = "HTTPController";
  /**
   * When false, bodies are never parsed and process always receives null.
   */
  private boolean parserBody = true;
  /**
   * URI of the most recent request on this handler instance; it stays null until the first read
   * and is used later by exceptionCaught and channelInactive.
   */
  protected String url;

  public Controller() {
    this(true);
  }

  public Controller(boolean isParserBody) {
    this.parserBody = isParserBody;
  }

  @Override
  public void channelInactive(ChannelHandlerContext ctx) throws Exception {
    super.channelInactive(ctx);
    EasyLog.info(TAG, TAG + ": channelInactive " + url);
  }

  @Override
  protected void channelRead0(ChannelHandlerContext ctx, Routed msg)
      throws IOException, InterruptedException, ExecutionException {
    url = msg.request().getUri();
    // Stays null for GET and other methods, when parsing is off, or when the request was not
    // aggregated into a FullHttpMessage.
    T result = null;
    if (msg.request().getMethod() == HttpMethod.POST
        || msg.request().getMethod() == HttpMethod.PUT) {
      if (parserBody && msg.request() instanceof FullHttpMessage) {
        FullHttpMessage request = (FullHttpMessage) msg.request();
        InputStreamReader isr = new InputStreamReader(new ByteBufInputStream(request.content()));
        // body type is the generic argument of the concrete controller
        Type type =
            ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        // The type lookup above only works when the concrete class directly extends Controller
        // with a concrete argument, such as Controller<Object>; Gson gives null for an empty body,
        // so process can see null even for POST.
        result = gson.fromJson(isr, type);
        isr.close();
        EasyLog.debug(TAG, gson.toJson(result));
      }
    }
    process(ctx, msg, result);
  }

  @Override
  public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
    EasyLog.error(TAG, "exceptionCaught class: " + getClass().getCanonicalName(), cause);
    // Exact string match, so only the bare "/mirror/screen" URI posts a SocketExceptEvent; the
    // same path with a query string would not.
    if (TextUtils.equals(url, "/mirror/screen")) {
      EventBusHolder.getDefault().post(new SocketExceptEvent(url));
    }
    ctx.channel().close();
    ctx.close();
  }

  public abstract void process(ChannelHandlerContext context, Routed routed, T content)
      throws IOException, InterruptedException, ExecutionException;
}
