/*
 * Acts as the sink side's Netty client for HTTP and WebSocket traffic to the source, whose host
 * and port are read from CastSinkConfig in init. Each HTTP operation builds a new Bootstrap on the
 * shared mWorkGroup, connects, and sends one Connection: close request from the connect listener;
 * results go back through OnHttpServiceCallBack. File download and file upload take two
 * connections: a JSON info POST whose OK response triggers a second connection that carries the
 * data, through an NIO Pipe for download and as chunked input built by ChunkedFilesUseTarSink for
 * upload. initControlChannel and initScreenChannel only configure and return WebSocket bootstraps
 * for the caller to connect. init must run before any other call, and destroy releases the event
 * loop group.
 */
package com.vivo.castsdk.sink.network.impl;

import android.net.Uri;

import com.google.gson.Gson;
import com.vivo.castsdk.common.utils.CloseResourecUtils;
import com.vivo.castsdk.sdk.common.gson.DownloadInfo;
import com.vivo.castsdk.sdk.common.gson.DropTextInfo;
import com.vivo.castsdk.sdk.common.gson.DropUploadFilesInfo;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.castsdk.sdk.sink.CastSinkConfig;
import com.vivo.castsdk.sink.network.IHttpService;
import com.vivo.castsdk.sink.network.Initializer.DefaultClientInitializer;
import com.vivo.castsdk.sink.network.OnHandlerCallBack;
import com.vivo.castsdk.sink.network.OnHttpServiceCallBack;
import com.vivo.castsdk.sink.network.handler.ChunkedFilesUseTarSink;
import com.vivo.castsdk.source.httpServer.controller.upload.ChunkHandler;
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
import io.netty.handler.codec.http.DefaultHttpContent;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.DefaultHttpRequest;
import io.netty.handler.codec.http.DefaultHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpChunkedInput;
import io.netty.handler.codec.http.HttpContent;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpObject;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.LastHttpContent;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.stream.ChunkedWriteHandler;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Http实现服务
 */
public class HttpServiceNettyImpl implements IHttpService {
    private static final String TAG = "HttpServiceNettyImpl";
    /**
     * Host and port of the source, copied from the sink config in init and used by every connect
     * and WebSocket URI below.
     */
    private int mPort;
    private String mHost = "";
    /**
     * Event loop group shared by every bootstrap in this class; null until init runs and again
     * after destroy.
     */
    private EventLoopGroup mWorkGroup;
    /**
     * One Gson instance serializes all the JSON request bodies.
     */
    private Gson mGson = new Gson();
    /**
     * Chunked input of the most recent upload, kept so cancelChunked can stop it; each new upload
     * replaces it.
     */
    private ChunkedFilesUseTarSink mChunkedFilesUseTarSink;

    @Override
    public void init() {
        // A group left from an earlier init is reused, so calling init twice does not leak a
        // second group.
        if (mWorkGroup == null) {
            mWorkGroup = new NioEventLoopGroup();
        }
        // Host and port are read only here, so a later change to the config takes effect only
        // after init runs again.
        CastSinkConfig castSinkConfig = CastSink.getInstance().getCastSinkConfig();
        mHost = castSinkConfig.getSourceIp();
        mPort = castSinkConfig.getSourcePort();
    }

    /**
     * 连接建立后发送 拖拽下载信息（端到端直接下载）
     *
     * @param downloadInfo
     * @param channelFuture 连接建立成功后的 channelFuture
     * @param callBack
     */
    private void sendDownloadInfo(DownloadInfo downloadInfo, ChannelFuture channelFuture, OnHttpServiceCallBack callBack, ChannelFuture future) {
        // future is the connect result given to the listener and channelFuture is the same connect
        // future captured by downloadFiles, so both refer to one channel.
        if (future.isSuccess()) {// 连接成功，发送拖拽下载的信息
            String content = mGson.toJson(downloadInfo);
            // The body is the DownloadInfo JSON copied into a buffer as UTF-8 bytes; the id query
            // parameter is sent as 0.
            FullHttpRequest download = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.POST, "/pc_file_manager/download_info?id=" + 0, Unpooled.copiedBuffer(content, StandardCharsets.UTF_8));
            download.headers().set("Content-Type", "application/json");
            download.headers().set("Connection", "close");
            // Content-Length counts UTF-8 bytes, not characters: a body with one "é" is one
            // character but two bytes, so the header says 2.
            download.headers().set("Content-Length", download.content().readableBytes());
            // This listener reports only a failed write; success for a download comes later, from
            // the OK response handled in downloadFiles starting realDownloadFiles.
            channelFuture.channel().writeAndFlush(download).addListener((ChannelFutureListener) channelFuture1 -> checkRequestResult(callBack, channelFuture1));
        } else {
            // A failed connect is reported at once, and the channel is closed so it is not left
            // half-open.
            callBack.onFailed();
            future.channel().close();
        }
    }

    /**
     * Reports failure only; a successful write is silent because the caller waits for the server's
     * response.
     */
    private static void checkRequestResult(OnHttpServiceCallBack callBack, ChannelFuture channelFuture1) {
        if (!channelFuture1.isSuccess()) {
            callBack.onFailed();
            channelFuture1.channel().close();
        }
    }

    /**
     * 连接建立后发送 拖拽投屏文本信息
     *
     * @param dropTextInfo
     * @param channelFuture
     * @param callBack
     * @param future
     */
    private void sendDropText(DropTextInfo dropTextInfo, ChannelFuture channelFuture, OnHttpServiceCallBack callBack, ChannelFuture future) {
        if (future.isSuccess()) {  //连接成功，发送拖拽文本信息
            String content = mGson.toJson(dropTextInfo);
            FullHttpRequest download = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.POST, "/mirror/drop_text_to_phone", Unpooled.copiedBuffer(content, StandardCharsets.UTF_8));
            download.headers().set("Content-Type", "application/json");
            download.headers().set("Connection", "close");
            download.headers().set("Content-Length", download.content().readableBytes());
            // Unlike the file paths, the text upload reports success as soon as the write
            // completes, through handleDropTextResult.
            channelFuture.channel().writeAndFlush(download).addListener((ChannelFutureListener) channelFuture1 -> handleDropTextResult(callBack, channelFuture1));
        } else {
            callBack.onFailed();
            future.channel().close();
        }
    }

    /**
     * Closes the channel only on failure; on success it stays open so the response handler in
     * uploadTexts can read the reply.
     */
    private static void handleDropTextResult(OnHttpServiceCallBack callBack, ChannelFuture channelFuture1) {
        if (!channelFuture1.isSuccess()) {
            callBack.onFailed();
            channelFuture1.channel().close();
        } else {
            callBack.onSuccess();
        }
    }

    /**
     * The source argument picks the endpoint and is the uploadMode passed in by uploadFiles.
     */
    private void sendUploadFilesInfo(DropUploadFilesInfo downloadInfo, int source, ChannelFuture channelFuture, OnHttpServiceCallBack callBack, ChannelFuture future) {
        if (future.isSuccess()) {
            String content = mGson.toJson(downloadInfo);
            // When source equals 2 the info goes to upload_files_info, any other value sends it to
            // drop_files_info.
            FullHttpRequest download = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.POST, source == 2 ? "/pc_file_manager/upload_files_info"
                    : "/pc_file_manager/drop_files_info", Unpooled.copiedBuffer(content, StandardCharsets.UTF_8));
            download.headers().set("Content-Type", "application/json");
            download.headers().set("Connection", "close");
            download.headers().set("Content-Length", download.content().readableBytes());
            // As with download info, only a failed write is reported here; the OK response in
            // uploadFiles moves on to realUploadFiles.
            channelFuture.channel().writeAndFlush(download).addListener((ChannelFutureListener) channelFuture1 -> {
                handleDropFilesResult(callBack, channelFuture1);
            });
        } else {
            callBack.onFailed();
            future.channel().close();
        }
    }

    /**
     * Failure-only check; success is signalled by the response handler, not by the write.
     */
    private static void handleDropFilesResult(OnHttpServiceCallBack callBack, ChannelFuture channelFuture1) {
        if (!channelFuture1.isSuccess()) {
            callBack.onFailed();
            channelFuture1.channel().close();
        }
    }

    /**
     * 真正开始下载文件
     *
     * @param callBack
     */
    private void realDownloadFiles(OnHttpServiceCallBack callBack) {
        // Second connection of the download flow, opened only after the source accepted the
        // download info.
        Bootstrap bootstrap = new Bootstrap();
        bootstrap.group(mWorkGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .handler(new DefaultClientInitializer() {
                    @Override
                    protected void addOtherHandler(ChannelPipeline pipeline) {
                        // The handler is added with mWorkGroup as its executor, so channelRead0
                        // runs on an executor taken from the group instead of the channel's I/O
                        // loop; blocking pipe writes then hold that executor, not the socket loop.
                        pipeline.addLast(mWorkGroup, new SimpleChannelInboundHandler<Object>() {
                            // Per-connection state: addOtherHandler creates a new handler for each
                            // channel, so each download has its own pipe.
                            private Pipe mPipe;
                            private Pipe.SourceChannel mSourceChannel;
                            private Pipe.SinkChannel mSinkChannel;

                            // Gives the callback the read end of the pipe so it can consume the
                            // file bytes as they arrive.
                            private void notifySourceChannel(OnHttpServiceCallBack callBack) {
                                callBack.onSourceChannel(mSourceChannel);
                            }

                            @Override
                            protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws IOException {
                                // The pipe is created on the first message of any kind, so the
                                // source channel already exists when the response header is
                                // handled and handed out.
                                if (mPipe == null) { // 未创建时，创建管道
                                    mPipe = Pipe.open();
                                    mSinkChannel = mPipe.sink();
                                    mSourceChannel = mPipe.source();
                                }
                                // The else-if order matters: a message matching an earlier branch
                                // is not tested against the later ones.
                                if (msg instanceof DefaultHttpResponse) {
                                    EasyLog.a(TAG, "realDownloadFiles channelRead0: msg DefaultHttpResponse");
                                    // A non-OK status fails the download and closes the connection
                                    // before any body is piped.
                                    if (!((DefaultHttpResponse) msg).getStatus().equals(HttpResponseStatus.OK)) {// http返回响应失败
                                        callBack.onFailed();
                                        ctx.channel().close();
                                    } else {// http请求正常,可以开始准备写到本地
                                        // The pipe's sink is in blocking mode by default, so a
                                        // write can wait until the reader drains the source;
                                        // handing the source to the callback on a background
                                        // thread lets that reader run apart from this handler.
                                        ThreadPoolUtils.postOnBackgroundThread(() -> {
                                            notifySourceChannel(callBack);
                                        });
                                    }
                                } else if (msg instanceof DefaultHttpContent) {// 非最后一个HttpContent，写入管道
                                    // nioBuffer exposes the content's readable bytes without
                                    // copying them into a new array, and the write pushes them
                                    // into the pipe for the reader.
                                    ByteBuffer nioBuffer = ((DefaultHttpContent) msg).content().nioBuffer();
                                    mSinkChannel.write(nioBuffer);
                                } else if (msg instanceof LastHttpContent) { // 最后一个HttpContent，关闭管道写端
                                    EasyLog.a(TAG, "realDownloadFiles channelRead0: msg LastHttpContent");
                                    // Only the write end is closed, so once the reader drains the
                                    // pipe it sees end of stream; the read end handed to the
                                    // callback is not closed here.
                                    CloseResourecUtils.closeQuietly(mSinkChannel);
                                    // Clearing mPipe means a later message on this handler would
                                    // open a new pipe.
                                    mPipe = null; // 会执行pipe的清除
                                    mSinkChannel = null;
                                    ctx.channel().close();
                                    callBack.onSuccess();
                                }
                            }
                        });
                    }
                });
        // The download GET is sent from the connect listener, so nothing is written before the
        // connection exists.
        ChannelFuture channelFuture = bootstrap.connect(mHost, mPort);
        channelFuture.addListener((ChannelFutureListener) channelFuture1 -> sendDownloadRequest(channelFuture, callBack, channelFuture1));
    }

    /**
     * 发送下载请求
     *
     * @param channelFuture
     * @param callBack
     * @param channelFuture1
     */
    private static void sendDownloadRequest(ChannelFuture channelFuture, OnHttpServiceCallBack callBack, ChannelFuture channelFuture1) {
        // A GET with an empty FullHttpRequest body, so no Content-Type or Content-Length is set.
        if (channelFuture1.isSuccess()) { // 连接成功，发送下载请求
            FullHttpRequest fullHttpRequest = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET, "/pc_file_manager/download?id=" + 0);
            fullHttpRequest.headers().set("Connection", "close");
            // The write result is reported through handleDownloadResult, separately from the body
            // handling in realDownloadFiles.
            channelFuture.channel().writeAndFlush(fullHttpRequest).addListener((ChannelFutureListener) channelFuture2 -> {
                handleDownloadResult(callBack, channelFuture2);
            });
        } else {
            callBack.onFailed();
            channelFuture1.channel().close();
        }
    }

    /**
     * Reports success once the request is written; failure also closes the channel.
     */
    private static void handleDownloadResult(OnHttpServiceCallBack callBack, ChannelFuture channelFuture2) {
        if (!channelFuture2.isSuccess()) {
            callBack.onFailed();
            channelFuture2.channel().close();
        } else {
            callBack.onSuccess();
        }
    }

    /**
     * Completion of the chunked write, which covers the request header and every chunk of the
     * files; a failure closes the upload channel.
     */
    private static void handleChunkedUploadResult(OnHttpServiceCallBack callBack, ChannelFuture chunkFuture) {
        if (!chunkFuture.isSuccess()) { // http上传文件失败
            callBack.onFailed();
            chunkFuture.channel().close();
        } else { // http上传成功
            callBack.onSuccess();
        }
    }

    /**
     * First of two steps, as in downloadFiles: the files info is posted, and an OK answer opens a
     * second connection in realUploadFiles that streams the files.
     */
    @Override
    public void uploadFiles(DropUploadFilesInfo dropUploadFilesInfo, List<String> filesPathList, int uploadMode, OnHttpServiceCallBack callBack) {
        // First connection of the upload flow; its handler only reacts to the response to the
        // files-info POST.
        Bootstrap bootstrap = new Bootstrap();
        bootstrap.group(mWorkGroup).channel(NioSocketChannel.class).option(ChannelOption.TCP_NODELAY, true)
                .handler(new DefaultClientInitializer() {
                    @Override
                    protected void addOtherHandler(ChannelPipeline pipeline) {
                        pipeline.addLast(new SimpleChannelInboundHandler<HttpObject>() {
                            @Override
                            protected void channelRead0(ChannelHandlerContext ctx, HttpObject msg) {
                                // Only the response header is checked; content parts of the reply
                                // are ignored.
                                if (msg instanceof HttpResponse) {
                                    if (!((HttpResponse) msg).getStatus().equals(HttpResponseStatus.OK)) {
                                        callBack.onFailed();
                                        ctx.channel().close();
                                    } else {
                                        // An OK response starts the actual file transfer on a new
                                        // connection, reusing the same arguments; this connection
                                        // is left for the server to close per Connection: close.
                                        realUploadFiles(dropUploadFilesInfo, filesPathList, uploadMode, callBack);
                                    }
                                }
                            }
                        });
                    }
                });
        ChannelFuture channelFuture = bootstrap.connect(mHost, mPort);
        // uploadMode is passed on as source, so the same value chooses the info endpoint here and
        // the type query parameter in uploadChunkedFiles.
        channelFuture.addListener((ChannelFutureListener) channelFuture1 -> sendUploadFilesInfo(dropUploadFilesInfo, uploadMode, channelFuture, callBack, channelFuture1));
    }

    private void realUploadFiles(DropUploadFilesInfo dropUploadFilesInfo, List<String> filesPathList, int source, OnHttpServiceCallBack callBack) {
        Bootstrap bootstrap = new Bootstrap();
        bootstrap.group(mWorkGroup).channel(NioSocketChannel.class).option(ChannelOption.TCP_NODELAY, true)
                .handler(new DefaultClientInitializer() {
                    @Override
                    protected void addOtherHandler(ChannelPipeline pipeline) {
                        // ChunkedWriteHandler is what pulls chunks from the HttpChunkedInput
                        // written later; without it the pipeline would not write that input as
                        // HTTP chunks.
                        pipeline.addLast(new ChunkedWriteHandler());
                    }
                });
        ChannelFuture future = bootstrap.connect(mHost, mPort);
        // The streaming starts only from the connect listener, once the connection outcome is
        // known.
        future.addListener((ChannelFutureListener) channelFuture -> uploadChunkedFiles(dropUploadFilesInfo, source, future, callBack, filesPathList, channelFuture));
    }

    private void uploadChunkedFiles(DropUploadFilesInfo dropUploadFilesInfo, int source, ChannelFuture future, OnHttpServiceCallBack callBack, List filesPathList, ChannelFuture channelFuture) {
        if (channelFuture.isSuccess()) {
            // For example, id 7 with source 2 builds "?id=7&type=2".
            String url = "?" + "id=" + dropUploadFilesInfo.getId() +
                    "&type=" + source;
            HttpRequest request = new DefaultHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.POST,
                    "/upload/drop_file_to_phone" + url);
            // Chunked transfer encoding is used because the total size is not sent up front; the
            // body is streamed chunk by chunk.
            request.headers().set("Transfer-Encoding", "chunked");
            request.headers().set("Connection", "close");
            // The header is written without a flush; it is flushed together with the chunked body
            // by the writeAndFlush below, so header and first chunk go out in order.
            future.channel().write(request);
            // Progress listener passed into ChunkedFilesUseTarSink; only onEnd and onProgress
            // reach the service callback, the other hooks just log.
            ChunkHandler.HandlerProgress handlerProgress = new ChunkHandler.HandlerProgress() {
                // Time of the last progress report, starting at creation so the first report waits
                // up to a second.
                long lastTime = System.currentTimeMillis();
                // Key of the entry being sent, updated by onEntryStart and only used in log lines.
                String currentKey;

                @Override
                public void onEnd(boolean result) {
                    EasyLog.a(TAG, "onEnd result = " + result);
                    // onEnd is forwarded whatever the result flag is; the flag appears only in the
                    // log.
                    callBack.onEnd();
                }

                @Override
                public void onError(int type, String currentFileName) {
                    // Errors are only logged here; the service callback is not told.
                    EasyLog.f(TAG, "UploadErrorType type：", type, "     fileName:", currentFileName);
                }

                @Override
                public void onProgress(long progress, long entrySize) {
                    long currentTime = System.currentTimeMillis();
                    // Progress is throttled to one report per second unless the entry is complete:
                    // with lastTime at 0, updates at 400 ms are dropped, one at 1000 ms is sent,
                    // and progress equal to entrySize at 1200 ms is still sent.
                    if ((currentTime - lastTime >= 1000) || progress >= entrySize) {
                        EasyLog.a(TAG, "onProgress progress=" + progress + ", entrySize = " + entrySize);
                        lastTime = currentTime;
                        callBack.onProgress(progress, entrySize);
                    }
                }

                @Override
                public void onStart() {
                    EasyLog.a(TAG, "onStart");
                }

                @Override
                public void onEntryStart(String key) {
                    EasyLog.a(TAG, "onEntryStart key = " + key + ", currentKey = " + currentKey);
                    // The previous key is logged before it is replaced.
                    currentKey = key;
                }

                @Override
                public void onEntryFinish(Object content) {
                    EasyLog.a(TAG, "onEntryFinish currentKey =" + currentKey);
                }

                @Override
                public void onEntryFinish(Object content, String path) {

                }
            };
            // A new chunked input is built for each upload and stored in the field, so
            // cancelChunked acts on this one until another upload starts.
            mChunkedFilesUseTarSink = new ChunkedFilesUseTarSink(handlerProgress, filesPathList, true);
            // HttpChunkedInput wraps the tar-building input so each piece becomes an HttpContent
            // and the end is marked with a last content.
            future.channel().writeAndFlush(new HttpChunkedInput(mChunkedFilesUseTarSink)).addListener(
                    (ChannelFutureListener) chunkFuture -> handleChunkedUploadResult(callBack, chunkFuture));
        } else {
            // A failed second connect fails the whole upload, even though the info POST already
            // succeeded.
            callBack.onFailed();
            channelFuture.channel().close();
        }
    }

    @Override
    public void cancelChunked() {
        EasyLog.a(TAG, "cancelChunked: ");
        // Does nothing when no upload has started; otherwise it cancels the latest upload's input.
        if (mChunkedFilesUseTarSink != null) {
            mChunkedFilesUseTarSink.cancel();
        }
    }

    @Override
    public void destroy() {
        EasyLog.a(TAG, "destroy: ");
        if (mWorkGroup != null) {
            // shutdownGracefully stops every event loop in the group, which ends the channels
            // running on it, including WebSocket channels from the init methods.
            mWorkGroup.shutdownGracefully();
            // Clearing the field lets a later init build a fresh group.
            mWorkGroup = null;
        }
    }

    /**
     * 拖拽下载功能-连接源端，先发送下载文件列表；
     *
     * @param downloadInfo 点对点下载信息
     * @param callBack     source端的回调
     */
    @Override
    public void downloadFiles(DownloadInfo downloadInfo, OnHttpServiceCallBack callBack) {
        // Step one of the download: the info is posted on this connection and the file itself is
        // fetched in realDownloadFiles on a second one.
        EasyLog.c(TAG, "downloadFiles: ", downloadInfo, " downloadInfo ");
        // 创建引导类
        Bootstrap bootstrap = new Bootstrap();
        bootstrap.group(mWorkGroup)// 注册线程池
                .channel(NioSocketChannel.class)// 设置网络模式
                // 添加自定义处理事件的处理器
                .option(ChannelOption.TCP_NODELAY, true)
                .handler(new DefaultClientInitializer() {
                    @Override
                    protected void addOtherHandler(ChannelPipeline pipeline) {
                        pipeline.addLast(new SimpleChannelInboundHandler<HttpObject>() {
                            @Override
                            protected void channelRead0(ChannelHandlerContext ctx, HttpObject msg) {
                                // Only the response header is checked; a non-OK status fails the
                                // download, and an OK one opens the data connection.
                                if (msg instanceof HttpResponse) {
                                    if (!((HttpResponse) msg).getStatus().equals(HttpResponseStatus.OK)) {// http返回响应失败
                                        callBack.onFailed();
                                        ctx.channel().close();
                                    } else { // http请求正常，
                                        // 可以开始下载文件
                                        realDownloadFiles(callBack);
                                    }
                                }
                            }
                        });
                    }
                });
        // 进行连接
        ChannelFuture channelFuture = bootstrap.connect(mHost, mPort);
        // The info POST is sent from the connect listener, so a failed connect reaches
        // sendDownloadInfo and is reported there.
        channelFuture.addListener((ChannelFutureListener) channelFuture1 -> sendDownloadInfo(downloadInfo, channelFuture, callBack, channelFuture1));
    }


    /**
     * 下载拖拽缩略图
     *
     * @param fileUri 文件路径
     * @param callBack
     */
    @Override
    public void downloadThumbnail(String fileUri, OnHttpServiceCallBack callBack) {
        // Fetches the thumbnail bytes for fileUri, passing each received body piece to the
        // callback.
        EasyLog.c(TAG, "downloadThumbnail: path ", fileUri);
        Bootstrap bootstrap = new Bootstrap();
        bootstrap.group(mWorkGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .handler(new DefaultClientInitializer() {
                    @Override
                    protected void addOtherHandler(ChannelPipeline pipeline) {
                        pipeline.addLast(new SimpleChannelInboundHandler<HttpObject>() {

                            @Override
                            protected void channelRead0(ChannelHandlerContext ctx, HttpObject msg) {
                                // A non-OK response fails the call and closes the channel; an OK
                                // header needs no action and the body follows.
                                if (msg instanceof HttpResponse) {
                                    EasyLog.a(TAG, "downloadThumbnail : msg is HttpResponse");
                                    if (!((HttpResponse) msg).getStatus().equals(HttpResponseStatus.OK)) {// http返回响应失败
                                        callBack.onFailed();
                                        ctx.channel().close();
                                        EasyLog.a(TAG, "downloadThumbnail : channel close");
                                    }
                                }
                                // A separate if, not else-if, so a message that is both a response
                                // and content, such as an aggregated full response, is handled by
                                // both branches.
                                if (msg instanceof HttpContent) {
                                    EasyLog.a(TAG, "downloadThumbnail : msg is HttpContent");
                                    HttpContent chunk = (HttpContent) msg;

                                    // Each piece is copied into its own array; an empty piece
                                    // yields a zero-length array that is still passed to
                                    // onTransport.
                                    int size = chunk.content().readableBytes();
                                    byte[] byteBuf = new byte[size];
                                    if (chunk.content().isReadable()) {
                                        chunk.content().readBytes(byteBuf, 0, size);
                                    }
                                    callBack.onTransport(byteBuf);

                                    // The last content is passed to onTransport before success is
                                    // reported, so the caller has every byte when onSuccess runs.
                                    if (msg instanceof LastHttpContent) {
                                        EasyLog.a(TAG, "downloadThumbnail : msg is LastHttpContent");
                                        callBack.onSuccess();
                                        ctx.channel().close();
                                        EasyLog.a(TAG, "downloadThumbnail : channel close");
                                    }
                                }
                            }
                        });
                    }
                });
        // 进行连接
        Channel channel = null;
        try {
            // sync blocks the calling thread until the connect finishes, so the request below is
            // written on a connected channel.
            channel = bootstrap.connect(mHost, mPort).sync().channel();
            // Uri.encode percent-encodes the path so its slashes and spaces cannot break the query
            // string.
            String url = "?" + "fileUri=" + Uri.encode(fileUri);
            FullHttpRequest request = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET, "/pc_file_manager/thumb" + url);
            request.headers().set("Connection", "close");
            // CLOSE_ON_FAILURE closes the channel if the request cannot be written.
            channel.writeAndFlush(request).addListener(ChannelFutureListener.CLOSE_ON_FAILURE);
        } catch (InterruptedException e) {
            EasyLog.c(TAG, "downloadThumbnail: e ", e.toString());
            callBack.onFailed();
        }
    }

    /**
     * 镜像操作功能-建立连接，连接/drop_text_to_phone，上报信息bodyBuffer
     *
     * @param dropTextBean 镜像操作json对象
     */
    @Override
    public void uploadTexts(DropTextInfo dropTextBean, OnHttpServiceCallBack callBack) {
        // Posts the text as JSON and reports success both from the write listener and from the end
        // of the reply.
        EasyLog.c(TAG, "uploadTexts: ", dropTextBean);
        // 创建引导类
        Bootstrap bootstrap = new Bootstrap();
        bootstrap.group(mWorkGroup)// 注册线程池
                .channel(NioSocketChannel.class)// 设置网络模式
                // 添加自定义处理事件的处理器
                .option(ChannelOption.TCP_NODELAY, true)
                .handler(new DefaultClientInitializer() {
                    @Override
                    protected void addOtherHandler(ChannelPipeline pipeline) {
                        pipeline.addLast(new SimpleChannelInboundHandler<HttpObject>() {

                            @Override
                            protected void channelRead0(ChannelHandlerContext ctx, HttpObject msg) {
                                // A non-OK status fails the call and closes the channel.
                                if (msg instanceof HttpResponse) {
                                    if (!((HttpResponse) msg).getStatus().equals(HttpResponseStatus.OK)) {// http返回响应失败
                                        callBack.onFailed();
                                        ctx.channel().close();
                                    }
                                }
                                // Tested separately from the header check, so a message that is
                                // both response and content still reaches this branch.
                                if (msg instanceof HttpContent) {
                                    HttpContent chunk = (HttpContent) msg;
                                    if (chunk instanceof LastHttpContent) {// 最后一个HttpContent，上传完成
                                        callBack.onSuccess();
                                        ctx.channel().close();
                                    }
                                }
                            }
                        });
                    }
                });
        // 进行连接
        ChannelFuture future = bootstrap.connect(mHost, mPort);
        // future and the listener's channelFuture are the same connect future; sendDropText writes
        // on it only when the connect succeeded.
        future.addListener((ChannelFutureListener) channelFuture -> sendDropText(dropTextBean, future, callBack, channelFuture));
    }


    /**
     * 镜像控制功能-建立连接，与远端握手，监控事件
     *
     * @param onHandlerCallBack
     */
    //wss://host:port/mirror/control
    @Override
    public Bootstrap initControlChannel(OnHandlerCallBack onHandlerCallBack) throws URISyntaxException {
        // Only builds the bootstrap; no connection is made here, and the caller connects it and
        // gets events through onHandlerCallBack.
        EasyLog.a(TAG, "initControlChannel: start");
        Bootstrap bootstrap = new Bootstrap();
        // The wss URI names the host, port and path used in the WebSocket handshake request.
        String url = "wss://" + mHost + ":" + mPort + "/mirror/control";
        // remoteAddress is preset so the caller can connect with the no-argument connect.
        bootstrap.remoteAddress(mHost, mPort);
        // An invalid host makes this throw URISyntaxException before the group and handlers are
        // set.
        final URI uri = new URI(url);

        // SO_KEEPALIVE is added here, unlike the one-shot HTTP connections, because this channel
        // is held open.
        bootstrap.group(mWorkGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .handler(new DefaultClientInitializer() {
                    @Override
                    protected void addOtherHandler(ChannelPipeline pipeline) {
                        // Aggregates HTTP messages up to 1048576 bytes (1 MiB), so the handshake
                        // response reaches the protocol handler as one message.
                        pipeline.addLast(new HttpObjectAggregator(1048576));
                        pipeline.addLast(new ChunkedWriteHandler());
                        // Handshake with WebSocket version 13, no subprotocol, extensions off, no
                        // extra headers and frames up to 1048576 bytes of payload.
                        pipeline.addLast(new WebSocketClientProtocolHandler(WebSocketClientHandshakerFactory.newHandshaker(uri, WebSocketVersion.V13, null, false, new DefaultHttpHeaders(), 1048576)));
                        // Frame events run on an executor from mWorkGroup rather than the
                        // channel's own loop, so slow callback work does not stall the socket I/O.
                        pipeline.addLast(mWorkGroup, new SimpleChannelInboundHandler<WebSocketFrame>() {
                            @Override
                            public void channelActive(ChannelHandlerContext ctx) {
                                // Each lifecycle and frame event is forwarded to onHandlerCallBack
                                // with the same context, leaving all protocol logic to the caller.
                                onHandlerCallBack.channelActive(ctx);
                            }

                            @Override
                            public void channelInactive(ChannelHandlerContext ctx) {
                                onHandlerCallBack.channelInactive(ctx);
                            }

                            @Override
                            protected void channelRead0(ChannelHandlerContext channelHandlerContext, WebSocketFrame webSocketFrame) {
                                onHandlerCallBack.channelRead0(channelHandlerContext, webSocketFrame);
                            }

                            @Override
                            public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
                                // User events include those fired by
                                // WebSocketClientProtocolHandler, such as handshake progress, so
                                // the caller can tell when frames may be sent.
                                onHandlerCallBack.userEventTriggered(ctx, evt);
                            }

                            @Override
                            public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
                                onHandlerCallBack.exceptionCaught(ctx, cause);
                            }
                        });
                    }
                });
        EasyLog.a(TAG, "initControlChannel: end");
        // The returned bootstrap holds the group, options, handlers and remote address; destroy
        // shuts that group down under it.
        return bootstrap;
    }

    /**
     * 投屏功能-建立连接，与远端握手，监控事件
     *
     * @param onHandlerCallBack 回调
     */
    @Override
    public Bootstrap initScreenChannel(OnHandlerCallBack onHandlerCallBack) throws URISyntaxException {
        // Same setup as the control channel but for the screen path with a larger frame limit; no
        // connection is made here.
        EasyLog.a(TAG, "initScreenChannel: start");
        // 客户端的引导类
        Bootstrap bootstrap = new Bootstrap();
        // Only the path differs from the control channel URI.
        final String url = "wss://" + mHost + ":" + mPort + "/mirror/screen";
        bootstrap.remoteAddress(mHost, mPort);
        final URI uri = new URI(url);
        bootstrap.group(mWorkGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .handler(new DefaultClientInitializer() {
                    @Override
                    protected void addOtherHandler(ChannelPipeline pipeline) {
                        // 1024 * 1024 is the same 1048576-byte aggregation limit as the control
                        // channel.
                        pipeline.addLast(new HttpObjectAggregator(1024 * 1024));
                        pipeline.addLast(new ChunkedWriteHandler());
                        // Screen frames may carry up to 4194304 bytes (4 MiB) of payload, four
                        // times the control channel's limit.
                        pipeline.addLast(new WebSocketClientProtocolHandler(WebSocketClientHandshakerFactory.newHandshaker(uri, WebSocketVersion.V13, null, false, new DefaultHttpHeaders(), 4194304)));
                        // Dispatched on an executor from mWorkGroup, like the control channel
                        // handler.
                        pipeline.addLast(mWorkGroup, new SimpleChannelInboundHandler<WebSocketFrame>() {
                            @Override
                            public void channelActive(ChannelHandlerContext ctx) {
                                onHandlerCallBack.channelActive(ctx);
                            }

                            @Override
                            public void channelInactive(ChannelHandlerContext ctx) {
                                onHandlerCallBack.channelInactive(ctx);
                            }

                            @Override
                            protected void channelRead0(ChannelHandlerContext ctx, WebSocketFrame msg) {
                                // Received frames are passed to the callback unchanged.
                                onHandlerCallBack.channelRead0(ctx, msg);
                            }

                            @Override
                            public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
                                onHandlerCallBack.userEventTriggered(ctx, evt);
                            }

                            @Override
                            public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
                                onHandlerCallBack.exceptionCaught(ctx, cause);
                            }
                        });
                    }
                });
        EasyLog.a(TAG, "initScreenChannel: end");
        // The caller owns connecting, and reconnecting if needed, with this bootstrap.
        return bootstrap;
    }


}
