/*
 * Runs a single Netty HTTP server bound to the device's P2P IP address, serving child connections
 * through one shared HttpChannelInitializer. start sets allocator and IPv4 system properties,
 * configures a ServerBootstrap and binds asynchronously. The bind listener sets started, posts
 * NettyServiceReadyEvent and re-arms message 102 on the caller's Handler. The bound channel joins
 * a static ChannelGroup so stop can close it. Closing that channel shuts down both event-loop
 * groups and clears started, so each start builds fresh groups.
 */
package com.vivo.castmodule;

import android.os.Handler;
import android.text.TextUtils;

import com.vivo.castsdk.sdk.common.eventbus.NettyServiceReadyEvent;
import com.vivo.easy.logger.EasyLog;

import eventbus.EventBusHolder;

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
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;
import io.netty.util.ResourceLeakDetector;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.FutureListener;
import io.netty.util.concurrent.ImmediateEventExecutor;

public class HttpServer {

    public static final String TAG = HttpServer.class.getSimpleName();
    // Use SSL or not
    private static final boolean SSL_ENABLED = (System.getProperty("ssl") != null);
    /**
     * ImmediateEventExecutor runs the group's close-future listeners on whatever thread completes
     * them, so stop can wait on the combined close future without needing its own executor.
     */
    private static final ChannelGroup serverChannels = new DefaultChannelGroup("SERVER-CHANNEL", ImmediateEventExecutor.INSTANCE);
    private HttpChannelInitializer childHandler;
    /**
     * Set true only in the bind-success listener and set false by stop or when the server channel
     * closes, so it stays false between calling start and the bind completing.
     */
    private boolean started;

    private HttpServer() {
        childHandler = new HttpChannelInitializer();
        started = false;
    }

    public static final HttpServer getInstance() {
        return HttpServerHolder.INSTANCE;
    }

    /**
     * Requires both a completed bind and an active data channel in SinkChannels; a bound server
     * with no active data channel reports false.
     */
    public boolean isRunning() {
        return started && SinkChannels.isDataChannelActive();
    }

    public void stop() {
        // Blocks the calling thread, ignoring interrupts, until every channel in the group is
        // closed; each close also fires the close-future listener added in start, which shuts down
        // the event loops.
        serverChannels.close().awaitUninterruptibly();
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void start(final int port, final Handler handler) {
        try {
            // With Netty's default 8 KiB page, maxOrder 6 gives 8192 << 6 = 512 KiB pool chunks.
            // Netty reads this property when PooledByteBufAllocator is first initialized, so it
            // has no effect if that class was already loaded.
            System.setProperty("io.netty.allocator.maxOrder", String.valueOf(6));

            System.setProperty("java.net.preferIPv4Stack", String.valueOf(true));
            // netty-router's Routed is written for netty 4.0 and has no touch(Object); pipelines
            // only call it while leak detection is on.
            ResourceLeakDetector.setLevel(ResourceLeakDetector.Level.DISABLED);


            final ServerBootstrap bootstrap = new ServerBootstrap();
            // One boss thread accepts connections, and the worker group uses Netty's default
            // thread count for the accepted channels.
            bootstrap.group(new NioEventLoopGroup(1), new NioEventLoopGroup())
                    .channel(NioServerSocketChannel.class)
                    .option(ChannelOption.SO_BACKLOG, 1024)
                    .option(ChannelOption.SO_REUSEADDR, true)
                    .option(ChannelOption.SO_RCVBUF, 1024 * 512)
                    .option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT)
                    .handler(new LoggingHandler(LogLevel.TRACE))
                    .childHandler(childHandler)
                    .childOption(ChannelOption.SO_KEEPALIVE, true)
                    .childOption(ChannelOption.TCP_NODELAY, true)
                    .childOption(ChannelOption.SO_SNDBUF, 5 * 1024 * 1024)
                    .childOption(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT);


            // Logs the pooled allocator's arena and cache settings, which reflect the properties
            // set above if they took effect.
            final PooledByteBufAllocator alloc = PooledByteBufAllocator.DEFAULT;
            EasyLog.info(TAG, "PooledByteBufAllocator "
                    + " isDirectBufferPooled " + alloc.isDirectBufferPooled()
                    + " numDirectArenas " + alloc.numDirectArenas()
                    + " numHeapArenas " + alloc.numHeapArenas()
                    + " numThreadLocalCaches " + alloc.numThreadLocalCaches()
                    + " normalCacheSize " + alloc.normalCacheSize());
            String p2PIPAddress = NetworkUtils2.getP2pIpAddress();
            // With no P2P address the method returns before binding, leaving started false and no
            // channel in the group.
            if (TextUtils.isEmpty(p2PIPAddress)) {
                EasyLog.debug(TAG, "p2PIPAddress is empty,so return");
                return;
            }
            // bind returns at once; channel() is usable before the bind completes, so it can join
            // serverChannels even if the bind later fails.
            Channel channel = bootstrap.bind(p2PIPAddress, port).addListener(new FutureListener() {
                @Override
                public void operationComplete(Future future) {
                    if (future.isSuccess()) {
                        started = true;
                        EasyLog.debug(TAG, "http server started at port: " + port);
                        EventBusHolder.getDefault().post(new NettyServiceReadyEvent());
                        if (handler != null) {
                            // Removing any pending 102 before posting keeps a single delayed 102
                            // outstanding, due 32 * 1000 = 32000 ms from now.
                            handler.removeMessages(102);
                            handler.sendEmptyMessageDelayed(102, 32 * 1000);
                        }
                    } else {
                        // On a failed bind both event-loop groups are shut down here, so the
                        // server must be started again to get new ones.
                        bootstrap.group().shutdownGracefully();
                        bootstrap.childGroup().shutdownGracefully();
                        EasyLog.error(TAG, "http server start failed at port: " + "!" + port, future.cause());
                    }
                }
            }).channel();
            serverChannels.add(channel);
            // Runs on every close of the server channel, whether caused by stop or otherwise,
            // releasing both event-loop groups and clearing started.
            channel.closeFuture().addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) {
                    bootstrap.group().shutdownGracefully();
                    bootstrap.childGroup().shutdownGracefully();
                    started = false;
                    EasyLog.debug(TAG, "http server is shutdown.");
                }
            });
        } catch (Exception e) {
            // Setup exceptions are only logged; started stays false and nothing reaches the
            // caller.
            EasyLog.error(TAG, "http server start failed!", e);
        }
    }

    public static abstract class HttpServerHolder {
        private static final HttpServer INSTANCE = new HttpServer();
    }
}
