/*
 * Runs one process-wide HTTP server on the device's P2P IP address. startASync builds a Netty
 * ServerBootstrap whose accepted connections are all set up by the same HttpServerInitializer,
 * then binds asynchronously. The bind listener sets isActive and posts NettyServiceReadyEvent on
 * success. The bound channel joins a static channel group so shutdownSync can close it, and a
 * close listener releases both event loop groups and clears isActive. getRouter exposes the
 * initializer's route table.
 */
package com.vivo.castsdk.source.httpServer;

import android.text.TextUtils;

import com.vivo.castsdk.sdk.common.eventbus.NettyServiceReadyEvent;
import com.vivo.castmodule.NetworkUtils2;
import com.vivo.easy.logger.EasyLog;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.router.Router;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.FutureListener;
import io.netty.util.concurrent.ImmediateEventExecutor;

import eventbus.EventBusHolder;

public class HttpServer {
    public static final String TAG = HttpServer.class.getSimpleName();

    private static final int PORT_SHIFT = 2;
    private static final boolean SSL = System.getProperty("ssl") != null;

    /**
     * Written by the bind and close listeners on Netty threads and read by beAlive; it is true
     * from a successful bind until the channel closes or shutdownSync runs.
     */
    private boolean isActive = false;
    /**
     * Collects the server channel from each startASync call so shutdownSync can close them
     * together; ImmediateEventExecutor runs the group's future notifications on the thread that
     * completes them.
     */
    private static final ChannelGroup SERVER_CHANNEL = new DefaultChannelGroup("SERVER-CHANNEL", ImmediateEventExecutor.INSTANCE);

    /**
     * Created once and passed as childHandler on every start, so its route table lasts across
     * restarts.
     */
    private HttpServerInitializer initializer;

    private HttpServer() {
        initializer = new HttpServerInitializer();
    }

    public static final class HttpServerHolder {
        private static final HttpServer INSTANCE = new HttpServer();
    }

    public static final HttpServer getInstance() {
        return HttpServerHolder.INSTANCE;
    }

    public boolean beAlive() {
        return isActive;
    }

    public Router getRouter() {
        return initializer.getRouter();
    }

    public void shutdownSync() {
        // Waits, ignoring interrupts, until each grouped channel has closed; the close listener
        // from startASync then shuts down the groups.
        SERVER_CHANNEL.close().awaitUninterruptibly();
        isActive = false;
    }

    public void startASync(int port) {
        try {
            // 限制内存池chunk的大小
            System.setProperty("io.netty.allocator.maxOrder", String.valueOf(6));

            System.setProperty("java.net.preferIPv4Stack", String.valueOf(true));

            final ServerBootstrap serverBootstrapData = new ServerBootstrap();
            // One boss thread accepts connections, and the worker group uses Netty's default
            // thread count; each call creates fresh groups.
            serverBootstrapData.group(new NioEventLoopGroup(1), new NioEventLoopGroup())
                    .channel(NioServerSocketChannel.class)
                    //参数均可在SocketChannelConfig中寻找
                    .option(ChannelOption.SO_BACKLOG, 1024)
                    // 这是程序重启时套接字可重用设置
                    .option(ChannelOption.SO_REUSEADDR, true)
                    // 设置接收缓冲区大小
                    .option(ChannelOption.SO_RCVBUF, 1024 * 512)
                    .option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT)
                    .handler(new LoggingHandler(LogLevel.TRACE))
                    .childHandler(initializer)
                    .childOption(ChannelOption.SO_KEEPALIVE, true)
                    .childOption(ChannelOption.TCP_NODELAY, true)
                    .childOption(ChannelOption.SO_SNDBUF, 1024 * 1024 * 5)
                    // 全局配置池化
                    .childOption(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT);

            //查看缓存池配置信息
            PooledByteBufAllocator pooledByteBufAllocator = PooledByteBufAllocator.DEFAULT;
            EasyLog.h(TAG, "PooledByteBufAllocator " +
                    " isDirectBufferPooled " + pooledByteBufAllocator.isDirectBufferPooled() +
                    " numDirectArenas " + pooledByteBufAllocator.numDirectArenas() +
                    " numHeapArenas " + pooledByteBufAllocator.numHeapArenas() +
                    " numThreadLocalCaches " + pooledByteBufAllocator.numThreadLocalCaches() +
                    " normalCacheSize " + pooledByteBufAllocator.normalCacheSize());


            // ---------------以下为异步futures操作---------------------//
            String p2PIPAddress = NetworkUtils2.getP2pIpAddress();
            // Returns before binding, so isActive stays false and no ready event is posted.
            if (TextUtils.isEmpty(p2PIPAddress)) {
                EasyLog.a(TAG, "p2PIPAddress is empty,so return");
                return;
            }
            // bind returns at once, and channel() yields the channel before it is bound, so it can
            // be tracked and watched for closing right away.
            Channel channel = serverBootstrapData
                    .bind(p2PIPAddress, port)
                    .addListener(new FutureListener<Void>() {
                        @Override
                        public void operationComplete(Future<Void> future) {
                            if (future.isSuccess()) {
                                isActive = true;
                                EasyLog.a(TAG, "http server started at port: " + port);
                                EventBusHolder.getDefault().post(new NettyServiceReadyEvent());
                            } else {
                                serverBootstrapData.group().shutdownGracefully();
                                serverBootstrapData.childGroup().shutdownGracefully();

                                EasyLog.e(TAG, "http server start failed at port: !" + port, future.cause());
                            }
                        }
                    }).channel();
            // Added before the bind finishes, so shutdownSync can also close a server that is
            // still binding.
            SERVER_CHANNEL.add(channel);
            // 设置监听关闭的Future
            channel.closeFuture().addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) {
                    serverBootstrapData.group().shutdownGracefully();
                    serverBootstrapData.childGroup().shutdownGracefully();
                    isActive = false;
                    EasyLog.a(TAG, "http server is shutdown.");
                }
            });
        } catch (Exception e) {
            // Only catches failures raised on this thread while configuring and starting the bind;
            // a failed bind is reported later through the listener above.
            EasyLog.e(TAG, "http server start failed!", e);
        }

    }

}
