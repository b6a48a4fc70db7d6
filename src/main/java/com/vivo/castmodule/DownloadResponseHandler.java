/*
 * Reacts to the reply to the download-info request by checking only its status line. A non-OK
 * status reports onStop and closes the channel, while OK starts the second connection through
 * realDownloadFiles with the same listener. Content messages are not handled here.
 */
package com.vivo.castmodule;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.HttpObject;
import io.netty.handler.codec.http.HttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;

class DownloadResponseHandler extends SimpleChannelInboundHandler<HttpObject> {
    final DownloadPipelineInitializer initializer;

    DownloadResponseHandler(DownloadPipelineInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, HttpObject msg) {
        if (msg instanceof HttpResponse) {
            final HttpResponse response = (HttpResponse) msg;
            if (!response.getStatus().equals(HttpResponseStatus.OK)) {
                initializer.listener.onStop();
                ctx.channel().close();
            } else {
                initializer.service.realDownloadFiles(initializer.listener);
            }
        }
    }
}
