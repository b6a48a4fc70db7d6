/*
 * Builds the pipeline of every accepted connection: an optional TLS layer, HTTP decoding and
 * encoding, chunked writes, a ForwardController made per channel, and a router handler that sends
 * each request to the controller class registered for its method and path. The route table and its
 * handler are built once per initializer and shared by all connections. getRouter lets other code
 * add routes to that same table.
 */
package com.vivo.castsdk.source.httpServer;

import com.vivo.castsdk.common.net.SSLContextFactoryUtil;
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

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.router.Handler;
import io.netty.handler.codec.http.router.Router;
import io.netty.handler.ssl.OptionalSslHandler;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.stream.ChunkedWriteHandler;

public class HttpServerInitializer extends ChannelInitializer<SocketChannel> {

    /**
     * Each GET, POST or OPTIONS call returns the router, so the whole table is built in one
     * chained expression. Several OPTIONS entries reuse TestConnController, so those upload paths
     * also answer OPTIONS requests.
     */
    private final Router router = new Router()
            .GET("/mirror/screen", ScreenController.class)
            .GET("/mirror/control", ControlEventController.class)
            .GET("/mirror/test", TestConnController.class)
            //获取缩略图
            .GET("/pc_file_manager/thumb", ThumbController.class)
            // drag 相关
            // 响应HTTP协议 POST 请求，上传文件数据信息
            .POST("/pc_file_manager/drop_files_info", DropUploadInfoController.class)
            //支持options请求
            .OPTIONS("/pc_file_manager/drop_files_info", TestConnController.class)
            // 接收客户端发送的文件二进制流
            .POST("/upload/drop_file_to_phone", DropUploadController.class)
            // 接收web客户端发送的文件二进制流
            .POST("/upload/web_drop_file_to_phone", WebDropUploadController.class)
            .OPTIONS("/upload/web_drop_file_to_phone", TestConnController.class)
            // 响应HTTP协议 POST 请求，下载文件数据信息
            .POST("/pc_file_manager/download_info", DownloadInfoController.class)
            // 接收客户端发送的文字
            .POST("/mirror/drop_text_to_phone", DropTextToPhoneController.class)
            // 客户端下载文件
            .GET("/pc_file_manager/download", DownloadController.class)
            .GET("/pc_file_manager/download_progress", DownloadProgressController.class)
            .POST("/pc_file_manager/upload_files_info", NormalUploadInfoController.class)

            .GET("/mirror/device_size", DeviceSizeController.class)
            .GET("/mirror/device_size_websocket", DeviceSizeByWebController.class)
            // drop by websocket
            .GET("/pc_file_manager/drop_files_info_by_websocket", DropUploadInfoByWebSocketController.class);

    /**
     * A single instance bound to the router above and added to every connection's pipeline.
     */
    private final Handler handler = new Handler(router);

    public Router getRouter() {
        return router;
    }

    /**
     * Called once for each accepted connection, before any of its data is read.
     */
    @Override
    public void initChannel(SocketChannel socketChannel) {
        //确保在netty使用ssl证书之前保证证书已加载
        SSLContextFactoryUtil.getInstance().init(MirrorService.getInstance().getApplicationContext());
        ChannelPipeline pipeline = socketChannel.pipeline();
        SslContext sslContext = SSLContextFactoryUtil.getInstance().getSslContextForNettyServer();
        // OptionalSslHandler checks the first bytes and either replaces itself with a TLS handler
        // or removes itself, so plain HTTP and HTTPS share the port. addFirst keeps it ahead of
        // the codec, which must see decrypted bytes. The codec turns bytes into request objects
        // before ForwardController and the router handler see them. ChunkedWriteHandler sits
        // between them so that chunked responses those handlers write are streamed through the
        // codec.
        pipeline.addFirst("optionSsl", new OptionalSslHandler(sslContext))
                //请求消息解码器
                .addLast(new HttpServerCodec())
                //目的是支持异步大文件传输
                .addLast(new ChunkedWriteHandler())
                .addLast("Forward", new ForwardController())
                .addLast(handler.name(), handler);
    }
}
