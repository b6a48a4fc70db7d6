/*
 * Waits for the reply to the upload-info request and checks only its status. A non-OK status
 * reports onStop and closes this channel. OK calls connectForUpload, which opens a new connection
 * that streams the files with the same info, file list, type and listener. Content messages are
 * not handled.
 */
package com.vivo.castmodule;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.HttpObject;
import io.netty.handler.codec.http.HttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;

class UploadResponseHandler extends SimpleChannelInboundHandler<HttpObject> {
    final UploadPipelineInitializer initializer;

    UploadResponseHandler(UploadPipelineInitializer initializer) {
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
                initializer.service.connectForUpload(initializer.info, initializer.files, initializer.type, initializer.listener);
            }
        }
    }
}
