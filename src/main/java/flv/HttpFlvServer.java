/*
 * Runs a Netty HTTP server on one port that turns each accepted connection into a pipeline of an
 * HTTP codec followed by an HttpFlvHandler built on the shared StreamManager. The eventLoopGroup
 * field doubles as the running flag that synchronized start and stop both check.
 */
package flv;

import com.vivo.upnpserver.utils.Logger2;

import app.stream.StreamManager;

import http.flv.HttpFlvHandler;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.util.concurrent.DefaultEventExecutorGroup;
import io.netty.util.concurrent.EventExecutorGroup;

/**
 * Netty HTTP server that hands each request to HttpFlvHandler, which serves the RTMP server's
 * stream as FLV. start binds and returns; stop shuts it down.
 */
public class HttpFlvServer {

    private final int port;
    private final StreamManager streamManager;
    /**
     * handlerThreads sizes the group that runs the FLV handlers; threads sizes the NIO event loop
     * group.
     */
    private final int handlerThreads;
    private final int threads;
    /**
     * Set by start and cleared by stop; while non-null, start returns at once.
     */
    private EventLoopGroup eventLoopGroup;
    private EventExecutorGroup executorGroup;

    public HttpFlvServer(int port, StreamManager streamManager, int handlerThreads, int threads) {
        this.port = port;
        this.streamManager = streamManager;
        this.handlerThreads = handlerThreads;
        this.threads = threads;
    }

    public synchronized void start() throws InterruptedException {
        if (eventLoopGroup != null) {
            return;
        }
        Logger2.info("HttpFlvServer", "start() port = " + port);
        eventLoopGroup = new NioEventLoopGroup(threads);
        executorGroup = new DefaultEventExecutorGroup(handlerThreads);
        ServerBootstrap bootstrap = new ServerBootstrap();
        bootstrap.group(eventLoopGroup).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // Added with executorGroup, the handler runs on that group instead of the
                        // channel's event loop; each channel gets its own handler.
                        ch.pipeline().addLast(new HttpServerCodec())
                                .addLast(executorGroup, new HttpFlvHandler(streamManager));
                    }
                });
        try {
            // A bind failure surfaces here; stop releases the new groups before it is rethrown.
            bootstrap.bind(port).sync();
        } catch (Exception e) {
            stop();
            throw e;
        }
    }

    public synchronized void stop() {
        Logger2.info("HttpFlvServer", "stop()");
        // Nulling both groups lets a later start build fresh ones.
        if (eventLoopGroup != null) {
            eventLoopGroup.shutdownGracefully();
            executorGroup.shutdownGracefully();
            eventLoopGroup = null;
            executorGroup = null;
        }
    }
}
