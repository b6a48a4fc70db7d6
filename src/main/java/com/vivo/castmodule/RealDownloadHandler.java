/*
 * Streams the body of the file-download response into an in-memory NIO pipe whose reading end is
 * handed to the listener. The pipe is opened on the first message. An OK response schedules
 * delivery of the source channel on a background thread, and each content chunk is written to the
 * sink. The last content closes the sink and the connection before onStart is reported. A non-OK
 * status, an exception or the channel going inactive reports onStop.
 */
package com.vivo.castmodule;

import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.easy.logger.EasyLog;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultHttpContent;
import io.netty.handler.codec.http.DefaultHttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.LastHttpContent;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;

class RealDownloadHandler extends SimpleChannelInboundHandler<Object> {
    private static final String TAG = "HttpServiceNettyImpl";

    final RealDownloadPipelineInitializer initializer;

    /**
     * Created lazily and dropped after the last content, so a later message on this handler would
     * open a fresh pipe.
     */
    private Pipe pipe;
    private Pipe.SinkChannel sinkChannel;
    private Pipe.SourceChannel sourceChannel;

    RealDownloadHandler(RealDownloadPipelineInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        initializer.listener.onStop();
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws IOException {
        if (pipe == null) {
            pipe = Pipe.open();
            sinkChannel = pipe.sink();
            sourceChannel = pipe.source();
        }
        if (msg instanceof DefaultHttpResponse) {
            EasyLog.debug(TAG, "realDownloadFiles channelRead0: msg DefaultHttpResponse");
            final DefaultHttpResponse response = (DefaultHttpResponse) msg;
            if (!response.getStatus().equals(HttpResponseStatus.OK)) {
                initializer.listener.onStop();
                ctx.channel().close();
            } else {
                // the reading end of the pipe is handed over off the event loop
                final TransferListener listener = initializer.listener;
                ThreadPoolUtils.postOnBackgroundThread(() -> deliverSource(listener));
            }
        } else if (msg instanceof DefaultHttpContent) {
            DefaultHttpContent content = (DefaultHttpContent) msg;
            ByteBuffer byteBuffer = content.content().nioBuffer();
            // Writing to the sink can block once the pipe buffer is full, until the listener's
            // thread reads from the source.
            sinkChannel.write(byteBuffer);
        } else if (msg instanceof LastHttpContent) {
            EasyLog.debug(TAG, "realDownloadFiles channelRead0: msg LastHttpContent");
            // Closing the sink lets the reader of the source see end of stream; the source itself
            // is left to the listener.
            PipeUtils.close(sinkChannel);
            sinkChannel = null;
            pipe = null;
            ctx.channel().close();
            initializer.listener.onStart();
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        initializer.listener.onStop();
    }

    private void deliverSource(TransferListener listener) {
        listener.onSourceChannel(sourceChannel);
    }
}
