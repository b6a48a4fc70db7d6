/*
 * Sets up each accepted Netty connection as an HTTP endpoint that can take TLS or plain traffic.
 * The pipeline first detects TLS, then decodes HTTP, supports chunked writes and runs
 * ForwardController. The request then reaches a router Handler, which sends each method and path
 * pair to its controller class.
 */
package com.vivo.castmodule;

import com.vivo.castsdk.source.MirrorService;
import com.vivo.castsdk.source.httpServer.controller.ControlEventController;
import com.vivo.castsdk.source.httpServer.controller.DeviceSizeByWebController;
import com.vivo.castsdk.source.httpServer.controller.DeviceSizeController;
import com.vivo.castsdk.source.httpServer.controller.ForwardController;
import com.vivo.castsdk.source.httpServer.controller.NormalUploadInfoController;
import com.vivo.castsdk.source.httpServer.controller.ScreenController;
import com.vivo.castsdk.source.httpServer.controller.TestConnController;
import com.vivo.castsdk.source.httpServer.controller.ThumbController;
import com.vivo.castsdk.source.httpServer.controller.drag.DownloadController;
import com.vivo.castsdk.source.httpServer.controller.drag.DownloadInfoController;
import com.vivo.castsdk.source.httpServer.controller.drag.DownloadProgressController;
import com.vivo.castsdk.source.httpServer.controller.drag.DropTextToPhoneController;
import com.vivo.castsdk.source.httpServer.controller.drag.DropUploadController;
import com.vivo.castsdk.source.httpServer.controller.drag.DropUploadInfoByWebSocketController;
import com.vivo.castsdk.source.httpServer.controller.drag.DropUploadInfoController;
import com.vivo.castsdk.source.httpServer.controller.drag.WebDropUploadController;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.router.Handler;
import io.netty.handler.codec.http.router.Router;
import io.netty.handler.ssl.OptionalSslHandler;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.stream.ChunkedWriteHandler;

public class HttpChannelInitializer extends ChannelInitializer {
    /**
     * Routing table: each entry pairs an HTTP method and path with a controller class. The two
     * upload paths also answer OPTIONS requests through TestConnController, the same class that
     * serves /mirror/test. The last entry is a GET route that the comment above it marks as
     * websocket.
     */
    private final Router router = new Router()
            .GET("/mirror/screen", ScreenController.class)
            .GET("/mirror/control", ControlEventController.class)
            .GET("/mirror/test", TestConnController.class)
            .GET("/pc_file_manager/thumb", ThumbController.class)
            .POST("/pc_file_manager/drop_files_info", DropUploadInfoController.class)
            .OPTIONS("/pc_file_manager/drop_files_info", TestConnController.class)
            .POST("/upload/drop_file_to_phone", DropUploadController.class)
            .POST("/upload/web_drop_file_to_phone", WebDropUploadController.class)
            .OPTIONS("/upload/web_drop_file_to_phone", TestConnController.class)
            .POST("/pc_file_manager/download_info", DownloadInfoController.class)
            .POST("/mirror/drop_text_to_phone", DropTextToPhoneController.class)
            .GET("/pc_file_manager/download", DownloadController.class)
            .GET("/pc_file_manager/download_progress", DownloadProgressController.class)
            .POST("/pc_file_manager/upload_files_info", NormalUploadInfoController.class)
            .GET("/mirror/device_size", DeviceSizeController.class)
            .GET("/mirror/device_size_websocket", DeviceSizeByWebController.class)
            //websocket
            .GET("/pc_file_manager/drop_files_info_by_websocket", DropUploadInfoByWebSocketController.class);

    /**
     * One Handler per initializer instance, built from the router above, is added to the pipeline
     * of every channel this initializer sets up.
     */
    private final Handler handler = new Handler(router);

    @Override
    public void initChannel(Channel ch) {
        initChannel((SocketChannel) ch);
    }

    public void initChannel(SocketChannel ch) {
        // Runs for every new connection, with the mirror service's application context, before the
        // SSL context is read.
        SslContextFactory.getInstance().init(MirrorService.getInstance().getApplicationContext());

        ChannelPipeline pipeline = ch.pipeline();
        SslContext sslContext = SslContextFactory.getInstance().getNettySslContext();
        // addFirst puts OptionalSslHandler ahead of everything else, so it can check the first
        // bytes and either add TLS decoding or let plain HTTP pass. ChunkedWriteHandler lets
        // controllers stream chunked content. ForwardController runs before the router Handler,
        // which is registered under its own name().
        pipeline.addFirst("optionSsl", new OptionalSslHandler(sslContext))
                .addLast(new HttpServerCodec())
                .addLast(new ChunkedWriteHandler())
                .addLast("Forward", new ForwardController())
                .addLast(this.handler.name(), this.handler);
    }
}
