/*
 * Opens HTTP and WebSocket client connections to the source device, all on one shared event loop
 * group, using the address read from the cast sink configuration. Two methods build unconnected
 * WebSocket bootstraps for the screen and control endpoints. The transfer methods each open a
 * fresh connection per request and send Connection: close. Uploads and downloads take two
 * connections: the first posts a JSON description, and its reply handler, on an OK status, calls
 * connectForUpload or realDownloadFiles to open the second. In the asynchronous transfers a failed
 * connect or write, or a non-OK status, is reported as onStop and the channel is closed. init must
 * run first, and again after disconnect, because every bootstrap takes eventLoopGroup.
 */
package com.vivo.castmodule;

import android.net.Uri;

import com.google.gson.Gson;
import com.vivo.castsdk.sdk.common.gson.DownloadInfo;
import com.vivo.castsdk.sdk.common.gson.DropTextInfo;
import com.vivo.castsdk.sdk.common.gson.DropUploadFilesInfo;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.castsdk.sdk.sink.CastSinkConfig;
import com.vivo.easy.logger.EasyLog;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpRequest;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.DefaultHttpRequest;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpChunkedInput;
import io.netty.handler.codec.http.HttpContent;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpObject;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.LastHttpContent;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.stream.ChunkedWriteHandler;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Holds the source host and port, the shared event loop group and the ChunkedFileTarSink of the
 * current upload. The package-private eventLoopGroup is also read by the upload and download
 * pipeline initializers to run their handlers.
 */
public class NettyHttpService implements NettyClientController {

    private static final String TAG = "HttpServiceNettyImpl";

    /**
     * Filled by init from the cast sink configuration; until then host is empty and port is 0.
     */
    private String host = "";
    private int port;

    /**
     * The ChunkedFileTarSink of the most recent upload, kept so connect() can cancel it; each new
     * upload replaces it.
     */
    private ChunkedFileTarSink chunkedInput;

    /**
     * Serialises the download, upload and drop-text descriptions into request bodies.
     */
    private Gson gson = new Gson();
    //客户端向服务器端发送请求
    EventLoopGroup eventLoopGroup;


    @Override
    public void init() {
        // An existing group is reused, so a repeated init only refreshes the address; after
        // disconnect has cleared the field, a new group is created.
        if (eventLoopGroup == null) {
            //客户端向服务器端发送请求
            eventLoopGroup = new NioEventLoopGroup();
        }
        // The address is re-read on each call, so a changed source applies only to connections
        // made after the next init.
        CastSinkConfig castSinkConfig = CastSink.getInstance().getCastSinkConfig();
        host = castSinkConfig.getSourceIp();
        port = castSinkConfig.getSourcePort();
    }

    /**
     * Builds, but does not connect, a bootstrap for the screen WebSocket. remoteAddress is set so
     * the caller can connect with no arguments, and URISyntaxException is thrown before anything
     * is connected if host and port don't form a valid URI.
     */
    @Override
    public Bootstrap createSecureBootstrap(WebSocketCallback callback) throws URISyntaxException {
        EasyLog.debug(TAG, "initScreenChannel: start");
        Bootstrap bootstrap=new Bootstrap();
        // The path picks the screen endpoint and is sent in the handshake request.
        String urlString = "wss://" + host + ":" + port + "/mirror/screen";
        bootstrap.remoteAddress(host, port);
        URI uri = new URI(urlString);
        //通道初始化
        bootstrap.group(eventLoopGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .handler(new PipelineInitializer() {
                    @Override
                    protected void initPipeline(ChannelPipeline pipeline) {
                        // The aggregator joins the handshake reply into a single full response of
                        // at most 1048576 bytes, which the WebSocket client handshaker consumes.
                        pipeline.addLast(new HttpObjectAggregator(1048576));
                        pipeline.addLast(new ChunkedWriteHandler());
                        // The arguments mean no subprotocol, extensions not allowed, no extra
                        // headers, and a maximum frame payload of 4 * 1024 * 1024 = 4194304 bytes,
                        // four times the control channel's limit.
                        WebSocketClientHandshaker handshaker = WebSocketClientHandshakerFactory.newHandshaker(uri,
                                WebSocketVersion.V13,
                                null,
                                false,
                                new DefaultHttpHeaders(),
                                4 * 1024 * 1024);
                        pipeline.addLast(new WebSocketClientProtocolHandler(handshaker));
                        // Passing eventLoopGroup makes an executor from the shared group run these
                        // callbacks. Each callback only forwards to the WebSocketCallback,
                        // including user events such as handshake state changes.
                        pipeline.addLast(eventLoopGroup, new SimpleChannelInboundHandler<WebSocketFrame>() {
                            @Override
                            public void channelActive(ChannelHandlerContext ctx) {
                                callback.channelActive(ctx);
                            }

                            @Override
                            public void channelInactive(ChannelHandlerContext ctx) {
                                callback.channelInactive(ctx);

                            }

                            @Override
                            protected void channelRead0(ChannelHandlerContext ctx, WebSocketFrame msg) {
                                callback.onWebSocketFrame(ctx, msg);
                            }

                            @Override
                            public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {

                                callback.exceptionCaught(ctx, cause);

                            }

                            @Override
                            public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
                                callback.userEventTriggered(ctx, evt);

                            }

                        });
                    }
                });
        EasyLog.debug(TAG, "initScreenChannel: end");
        return bootstrap;
    }


    /**
     * Built the same way as createSecureBootstrap, but for the control endpoint and with a frame
     * limit of 1024 * 1024 = 1048576 bytes.
     */
    @Override
    public Bootstrap createBootstrap(WebSocketCallback callback) throws URISyntaxException {
        EasyLog.debug(TAG, "initControlChannel: start");
        Bootstrap bootstrap=new Bootstrap();
        String urlString = "wss://" + host + ":" + port + "/mirror/control";
        bootstrap.remoteAddress(host, port);
        URI uri = new URI(urlString);
        //通道初始化
        bootstrap.group(eventLoopGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .handler(new PipelineInitializer() {
                    @Override
                    protected void initPipeline(ChannelPipeline pipeline) {
                        pipeline.addLast(new HttpObjectAggregator(1048576));
                        pipeline.addLast(new ChunkedWriteHandler());
                        WebSocketClientHandshaker handshaker = WebSocketClientHandshakerFactory.newHandshaker(uri, WebSocketVersion.V13,
                                null, false,
                                new DefaultHttpHeaders(),
                                1024 * 1024);
                        pipeline.addLast(new WebSocketClientProtocolHandler(handshaker));
                        pipeline.addLast(eventLoopGroup, new SimpleChannelInboundHandler<WebSocketFrame>() {
                            @Override
                            public void channelActive(ChannelHandlerContext ctx) {
                                callback.channelActive(ctx);
                            }

                            @Override
                            public void channelInactive(ChannelHandlerContext ctx) {
                                callback.channelInactive(ctx);
                            }

                            @Override
                            protected void channelRead0(ChannelHandlerContext ctx, WebSocketFrame msg) {
                                callback.onWebSocketFrame(ctx, msg);
                            }

                            @Override
                            public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
                                callback.exceptionCaught(ctx, cause);
                            }

                            @Override
                            public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
                                callback.userEventTriggered(ctx, evt);
                            }

                        });
                    }
                });
        EasyLog.debug(TAG, "initControlChannel: end");
        return bootstrap;
    }


    /**
     * The graceful shutdown affects every bootstrap and connection built on the shared group. The
     * field is cleared so that the next init creates a new group.
     */
    @Override
    public void disconnect() {
        EasyLog.debug(TAG, "destroy: ");
        if (eventLoopGroup != null) {
            eventLoopGroup.shutdownGracefully();
            eventLoopGroup = null;
        }
    }

    /**
     * Only cancels the ChunkedFileTarSink of the latest upload, if one has started; no connection
     * is opened here.
     */
    @Override
    public void connect() {
        EasyLog.debug(TAG, "cancelChunked: ");
        if (chunkedInput != null) {
            chunkedInput.cancel();
        }
    }

    /**
     * Step one of a download. It connects asynchronously and, once the connect finishes, posts the
     * download description; DownloadResponseHandler starts step two on an OK reply. The method
     * returns before anything is sent.
     */
    @Override
    public void sendDownloadInfo(final DownloadInfo downloadInfo, final TransferListener listener) {
        EasyLog.debug(TAG, "downloadFiles: ", downloadInfo, " downloadInfo ");
        final Bootstrap bootstrap = new Bootstrap();
        bootstrap.group(eventLoopGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .handler(new DownloadPipelineInitializer(this,listener));
        final ChannelFuture connectFuture = bootstrap.connect(host, port);
        // The listener runs on the event loop after the connect attempt ends, whether it succeeded
        // or not; the private overload checks which.
        connectFuture.addListener((ChannelFutureListener) future -> sendDownloadInfo(downloadInfo,connectFuture,listener,future));

    }

    /**
     * Fetches a thumbnail for path with a GET, hands each body chunk to listener.onData and calls
     * onStart when the last chunk arrives. Unlike the other transfers, it blocks the calling
     * thread until the connection is made.
     */
    @Override
    public void sendText(String path, TransferListener listener) {

        EasyLog.debug(TAG, "downloadThumbnail: path ", path);
        final Bootstrap bootstrap = new Bootstrap();
        bootstrap.group(eventLoopGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .handler(new PipelineInitializer() {
                    @Override
                    protected void initPipeline(ChannelPipeline pipeline) {
                        pipeline.addLast(new SimpleChannelInboundHandler<HttpObject>() {

                            @Override
                            protected void channelRead0(ChannelHandlerContext ctx, HttpObject msg) {
                                // A full response is both an HttpResponse and an HttpContent, so
                                // these two checks are separate ifs, and both can run for the same
                                // message.
                                if (msg instanceof HttpResponse) {
                                    EasyLog.debug(TAG, "downloadThumbnail : msg is HttpResponse");
                                    final HttpResponse response = (HttpResponse) msg;
                                    if (!response.getStatus().equals(HttpResponseStatus.OK)) {
                                        listener.onStop();
                                        ctx.channel().close();
                                        EasyLog.debug(TAG, "downloadThumbnail : channel close");
                                    }
                                }
                                if (msg instanceof HttpContent) {
                                    EasyLog.debug(TAG, "downloadThumbnail : msg is HttpContent");
                                    HttpContent content = (HttpContent) msg;
                                    // The bytes are copied out because SimpleChannelInboundHandler
                                    // releases the message when channelRead0 returns. An empty
                                    // chunk gives a zero-length array, which is still passed to
                                    // onData.
                                    int size = content.content().readableBytes();
                                    byte[] bytes = new byte[size];
                                    if (content.content().isReadable()) {
                                        content.content().readBytes(bytes, 0, size);
                                    }
                                    listener.onData(bytes);
                                    if (msg instanceof LastHttpContent) {
                                        EasyLog.debug(TAG, "downloadThumbnail : msg is LastHttpContent");
                                        // Completion is reported through onStart, after the last
                                        // bytes have gone to onData.
                                        listener.onStart();
                                        ctx.channel().close();
                                        EasyLog.debug(TAG, "downloadThumbnail : channel close");
                                    }
                                }
                            }
                        });
                    }
                });
        try {
            // sync() waits for the connect. Only interruption is caught; a failed connect makes
            // sync() rethrow its cause to the caller.
            Channel channel = bootstrap.connect(host, port).sync().channel();
            // Uri.encode percent-escapes the path, so characters such as '/', '?' or '&' in it
            // stay inside the fileUri query value.
            String get = "/pc_file_manager/thumb" + "?" + "fileUri" + "=" + Uri.encode(path);
            HttpRequest request = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1,
                    HttpMethod.GET,
                    get);
            request.headers().set(HttpHeaders.Names.CONNECTION, HttpHeaders.Values.CLOSE);
            // A failed write only closes the channel; the listener is not told.
            channel.writeAndFlush(request).addListener(ChannelFutureListener.CLOSE_ON_FAILURE);
        } catch (InterruptedException e) {
            EasyLog.debug(TAG, "downloadThumbnail: e ", e.toString());
            listener.onStop();
        }
    }

    /**
     * Used after writing the download GET: a failed write reports onStop and closes the channel,
     * while success is only logged.
     */
    private static void closeOnConnectFailure(TransferListener listener, ChannelFuture future) {
        if (!future.isSuccess()) {
            listener.onStop();
            future.channel().close();
        } else {
            EasyLog.debug(TAG, "connectFuture is Success.");
        }
    }

    /**
     * Write check for the download-info POST. Success stays silent because DownloadResponseHandler
     * reacts to the reply.
     */
    private static void closeIfFailed(TransferListener listener, ChannelFuture future) {
        if (!future.isSuccess()) {
            listener.onStop();
            future.channel().close();
        }
    }


    /**
     * Step two of an upload, run when the second connection's connect finishes. It sends a POST
     * header with chunked transfer encoding, then streams the files through HttpChunkedInput.
     */
    private void streamUploadFiles(final DropUploadFilesInfo dropUploadFilesInfo, final int type, final ChannelFuture connectFuture, final List filesPathList, final TransferListener listener, final ChannelFuture future) {
        if (future.isSuccess()) {
            // The query carries the upload id and the type given to sendDropFiles; for example, id
            // 7 and type 2 give ?id=7&type=2.
            String get = "?" + "id" + "=" + dropUploadFilesInfo.getId() + "&" + "type" + "=" + type;
            String path = "/upload/drop_file_to_phone" + get;
            HttpRequest request = new DefaultHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.POST, path);
            //以文件流的形式直接发送
            request.headers().set(HttpHeaders.Names.TRANSFER_ENCODING, HttpHeaders.Values.CHUNKED);
            request.headers().set(HttpHeaders.Names.CONNECTION, HttpHeaders.Values.CLOSE);
            // The header is written without a flush so it is queued ahead of the body; the flush
            // below sends both in that order.
            connectFuture.channel().write(request);

            // Progress from the sink becomes listener calls. The sink is stored in chunkedInput so
            // that connect() can cancel it mid-stream.
            UploadProgressListener progressListener = new UploadProgressListener(this,filesPathList,listener);
            chunkedInput = new ChunkedFileTarSink(progressListener,filesPathList, true);
            // ChunkedWriteHandler, added in connectForUpload, pulls chunks from HttpChunkedInput
            // as the channel becomes writable, and HttpChunkedInput ends the body with a
            // last-content chunk. The listener fires once the whole stream has been written or has
            // failed.
            connectFuture.channel().writeAndFlush(new HttpChunkedInput(chunkedInput))
                    .addListener((ChannelFutureListener) f -> onUploadWritten(listener,f));
        } else {
            listener.onStop();
            future.channel().close();
        }
    }

    /**
     * Reports onStart only after the full upload body has been written; if writing fails, it
     * reports onStop and closes the channel.
     */
    private static void onUploadWritten(TransferListener listener, ChannelFuture f) {
        if (!f.isSuccess()) {
            listener.onStop();
            f.channel().close();
        } else {
            listener.onStart();
        }
    }

    /**
     * Write check for the upload-info POST. Success stays silent because UploadResponseHandler
     * reacts to the reply.
     */
    private static void closeOnWriteFailure(TransferListener listener, ChannelFuture future) {
        if (!future.isSuccess()) {
            listener.onStop();
            future.channel().close();
        }
    }







    /**
     * Called by UploadResponseHandler after the info request is accepted. It opens a separate
     * connection whose pipeline adds ChunkedWriteHandler for the streamed body.
     */
    final void connectForUpload(final DropUploadFilesInfo dropUploadFilesInfo, final List filesPathList, final int type, final TransferListener listener) {
        //客户端辅助类
        final Bootstrap bootstrap = new Bootstrap();
        bootstrap.group(eventLoopGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .handler(new PipelineInitializer() {
                    @Override
                    protected void initPipeline(ChannelPipeline pipeline) {
                        pipeline.addLast(new ChunkedWriteHandler());
                    }
                });
        final ChannelFuture connectFuture = bootstrap.connect(host, port);
        connectFuture.addListener((ChannelFutureListener) future -> streamUploadFiles(dropUploadFilesInfo, type, connectFuture, filesPathList, listener, future));
    }

    /**
     * Used for the drop-text POST. Success reports onStart as soon as the request is written,
     * before any reply arrives.
     */
    private static void onBodyWritten(TransferListener listener, ChannelFuture f) {
        if (!f.isSuccess()) {
            listener.onStop();
            f.channel().close();
        } else {
            listener.onStart();
        }
    }

    /**
     * Connect step of sendDownloadInfo: on success it posts the DownloadInfo JSON; on failure it
     * reports onStop and closes the channel.
     */
    private void sendDownloadInfo(DownloadInfo downloadInfo, ChannelFuture connectFuture, TransferListener listener, ChannelFuture future) {
        if (future.isSuccess()) {
            String json = gson.toJson(downloadInfo);
            String path = "/pc_file_manager/download_info" + "?" + "id" + "=" + "0";
            FullHttpRequest request = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.POST,
                    path, Unpooled.copiedBuffer(json, StandardCharsets.UTF_8));
            request.headers().set(HttpHeaders.Names.CONTENT_TYPE, HttpHeaders.Values.APPLICATION_JSON);
            request.headers().set(HttpHeaders.Names.CONNECTION, HttpHeaders.Values.CLOSE);
            // Content-Length is the UTF-8 byte count, not the string length: a body of 10 ASCII
            // characters plus one é is 11 characters but 12 bytes.
            request.headers().set(HttpHeaders.Names.CONTENT_LENGTH, request.content().readableBytes());
            connectFuture.channel().writeAndFlush(request).addListener((ChannelFutureListener) f -> closeIfFailed(listener,f));
        } else {
            listener.onStop();
            future.channel().close();
        }
    }

    /**
     * 开始发送
     */
    @Override
    public void sendDropFiles(final DropUploadFilesInfo dropUploadFilesInfo, final List filesPathList, final int type, final TransferListener listener) {
        // Step one of an upload or drop. It connects asynchronously and posts the
        // DropUploadFilesInfo; UploadResponseHandler opens the streaming connection only after an
        // OK reply, reusing these same arguments.
        EasyLog.debug(TAG, "uploadFiles: ", dropUploadFilesInfo, " filesPathList ", filesPathList, " type ", type);
        final Bootstrap bootstrap = new Bootstrap();
        bootstrap.group(eventLoopGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .handler(new UploadPipelineInitializer(this,listener,
                        dropUploadFilesInfo,
                        filesPathList, type));
        final ChannelFuture connectFuture = bootstrap.connect(host, port);
        connectFuture.addListener((ChannelFutureListener) future -> sendUploadFilesInfo(dropUploadFilesInfo, type, connectFuture, listener, future));
    }

    /**
     * Connect step of the second download connection; the GET uses the same fixed id 0 as the
     * download-info POST.
     */
    private static void requestDownload(final ChannelFuture channelFuture, final TransferListener listener, final ChannelFuture future) {
        if (future.isSuccess()) {
            final String path = "/pc_file_manager/download" + "?" + "id" + "=" + "0";
            HttpRequest request = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET, path);
            request.headers().set(HttpHeaders.Names.CONNECTION, HttpHeaders.Values.CLOSE);
            channelFuture.channel().writeAndFlush(request).addListener((ChannelFutureListener) f -> closeOnConnectFailure(listener,f));
        } else {
            listener.onStop();
            future.channel().close();
        }
    }

    /**
     * Connect step of sendDropFiles: it posts the JSON description to an endpoint chosen by type.
     */
    private void sendUploadFilesInfo(final DropUploadFilesInfo dropUploadFilesInfo, final int type, final ChannelFuture connectFuture, final TransferListener listener, final ChannelFuture future) {

        if (future.isSuccess()) {
            String json = gson.toJson(dropUploadFilesInfo);
            String path;
            // Type 2 selects upload_files_info, and any other value, such as 1, selects
            // drop_files_info. The same type later goes into the streaming request's query.
            if (type == 2) {
                path = "/pc_file_manager/upload_files_info";
            } else {
                path = "/pc_file_manager/drop_files_info";
            }
            FullHttpRequest request = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.POST,
                    path, Unpooled.copiedBuffer(json, StandardCharsets.UTF_8));
            request.headers().set(HttpHeaders.Names.CONTENT_TYPE, HttpHeaders.Values.APPLICATION_JSON);
            request.headers().set(HttpHeaders.Names.CONNECTION, HttpHeaders.Values.CLOSE);
            request.headers().set(HttpHeaders.Names.CONTENT_LENGTH, request.content().readableBytes());
            connectFuture.channel().writeAndFlush(request).addListener((ChannelFutureListener) f -> closeOnWriteFailure(listener,f));
        } else {
            listener.onStop();
            future.channel().close();
        }

    }

    /**
     * Connect step of the public sendDropText, building the same JSON POST shape as the
     * download-info and upload-info requests.
     */
    private void sendDropText(DropTextInfo dropTextInfo, ChannelFuture connectFuture, TransferListener listener, ChannelFuture future) {
        if (future.isSuccess()) {
            String json = gson.toJson(dropTextInfo);
            String path = "/mirror/drop_text_to_phone";
            FullHttpRequest request = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.POST,
                    path, Unpooled.copiedBuffer(json, StandardCharsets.UTF_8));
            request.headers().set(HttpHeaders.Names.CONTENT_TYPE, HttpHeaders.Values.APPLICATION_JSON);
            request.headers().set(HttpHeaders.Names.CONNECTION, HttpHeaders.Values.CLOSE);
            request.headers().set(HttpHeaders.Names.CONTENT_LENGTH, request.content().readableBytes());
            connectFuture.channel().writeAndFlush(request).addListener((ChannelFutureListener) f -> onBodyWritten(listener, f));
        } else {
            listener.onStop();
            future.channel().close();
        }
    }

    /**
     * Step two of a download, called by DownloadResponseHandler after an OK reply. It opens a new
     * connection whose RealDownloadHandler pipes the body to the listener.
     */
    void realDownloadFiles(TransferListener listener) {
        final Bootstrap bootstrap = new Bootstrap();
        bootstrap.group(eventLoopGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .handler(new RealDownloadPipelineInitializer(this,listener));
        final ChannelFuture connectFuture = bootstrap.connect(host, port);
        connectFuture.addListener((ChannelFutureListener) future -> requestDownload(connectFuture,listener,future));
    }

    /**
     * Sends the text in one JSON POST. The reply handler reports onStop on a non-OK status and
     * onStart when the response ends.
     */
    @Override
    public void sendDropText(final DropTextInfo dropTextInfo, final TransferListener listener) {
        EasyLog.debug(TAG, "uploadTexts: ", dropTextInfo);
        final Bootstrap bootstrap = new Bootstrap();
        bootstrap.group(eventLoopGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .handler(new PipelineInitializer() {
                    @Override
                    protected void initPipeline(ChannelPipeline pipeline) {
                        pipeline.addLast(new SimpleChannelInboundHandler<HttpObject>() {

                            @Override
                            protected void channelRead0(ChannelHandlerContext ctx, HttpObject msg) {
                                if (msg instanceof HttpResponse) {
                                    final HttpResponse response = (HttpResponse) msg;
                                    if (!response.getStatus().equals(HttpResponseStatus.OK)) {
                                        listener.onStop();
                                        ctx.channel().close();
                                    }
                                }
                                // The body bytes are ignored; only the end of the response matters
                                // here.
                                if (msg instanceof HttpContent) {
                                    if (msg instanceof LastHttpContent) {
                                        listener.onStart();
                                        ctx.channel().close();
                                    }
                                }
                            }
                        });
                    }
                });
        final ChannelFuture connectFuture = bootstrap.connect(host, port);
        connectFuture.addListener((ChannelFutureListener) future -> sendDropText(dropTextInfo, connectFuture, listener, future));
    }

}
