/*
 * Turns the progress request into a WebSocket on which the client follows download progress and
 * can cancel. `process` appends a WebSocket handshake handler and `ImplProgressController` to the
 * pipeline, then sends the same request on so those new handlers perform the upgrade. The
 * handshake event and every ordinary text frame register the channel in `SinkChannels` as the
 * progress channel. A frame starting with "CANCEL_DOWNLOAD" cancels the running download instead,
 * and a closed connection clears the channel.
 */
package com.vivo.castsdk.source.httpServer.controller.drag;

import com.vivo.castmodule.SinkChannels;
import com.vivo.castsdk.sdk.common.ProgressManager;
import com.vivo.castsdk.source.httpServer.controller.Controller;
import com.vivo.easy.logger.EasyLog;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.router.Routed;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;


public class DownloadProgressController extends Controller<Object> {

    private static final String CANCEL_DOWNLOAD = "CANCEL_DOWNLOAD";
    private static final String TAG = "DownloadProgressController";

    @Override
    public void process(ChannelHandlerContext ctx, Routed routed, Object deserialize) {

        FullHttpRequest request = (FullHttpRequest) routed.request();
        EasyLog.h(TAG, "GET /progress request ==>  " + request.toString());
        // The handshake handler accepts this path and subprotocol, and the last argument allows
        // WebSocket extensions.
        ctx.pipeline()
                .addLast(new WebSocketServerProtocolHandler("/pc_file_manager/download_progress", "v1.hc.example", true))
                .addLast(new ImplProgressController());
        // The extra reference keeps the request readable when it reaches the handshake handler
        // after this handler is done with it.
        request.retain();
        // Sends the request on to the handlers after this one, which now include the two just
        // added.
        ctx.fireChannelRead(request);

    }

    public class ImplProgressController extends SimpleChannelInboundHandler<TextWebSocketFrame> {

        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            EasyLog.d(TAG, "channelActive");
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            EasyLog.d(TAG, "channelInactive");
            SinkChannels.setProgressChannel(null);
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, TextWebSocketFrame msg) {
            EasyLog.d(TAG, "channelRead0");
            // Prefix match, so any text beginning with the cancel word cancels.
            if (msg.text().startsWith(CANCEL_DOWNLOAD)) {
                // The callback is cancelled only when it exists and is not already cancelled, so
                // repeated cancel frames do no harm.
                if (ProgressManager.getInstance().getCancelCallback() != null &&
                        !ProgressManager.getInstance().getCancelCallback().isCancelled()) {
                    ProgressManager.getInstance().getCancelCallback().cancel();
                }
                SinkChannels.setProgressChannel(null);
                EasyLog.d(TAG, "channelRead0: cancel download");
            } else {
                // Any other text frame makes this channel the progress channel.
                SinkChannels.setProgressChannel(ctx.channel());
            }
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            super.userEventTriggered(ctx, evt);
            EasyLog.d(TAG, "userEventTriggered");
            SinkChannels.setProgressChannel(ctx.channel());
        }
    }
}
