/*
 * Runs one Netty HTTP server that serves local media through HttpFileHandler. startAsync hands
 * start3 to the application's task executor, because start3 binds a port and then blocks that
 * thread until the server channel closes. start3 and stop share the running flag, the port and
 * both event loop groups; stop shuts down the groups, which ends the blocked wait. getPort reports
 * the port last bound, which IpUtil joins with the local address to build media URLs.
 */
package app.device;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.Logger2;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpRequestDecoder;
import io.netty.handler.codec.http.HttpResponseEncoder;
import io.netty.handler.stream.ChunkedWriteHandler;

import java.net.BindException;

import app.task.TaskExecutor;

public final class HttpServerManager {
    private static HttpServerManager instance = null;
    private Boolean running = Boolean.valueOf(false);
    private int port = 8197;
    private NioEventLoopGroup bossGroup;
    private NioEventLoopGroup workerGroup;

    private HttpServerManager() {
    }

    /**
     * Double-checked creation under the class lock, so concurrent first callers share one
     * instance.
     */
    public static HttpServerManager getInstance() {
        if (instance == null) {
            synchronized (HttpServerManager.class) {
                if (instance == null) {
                    instance = new HttpServerManager();
                }
            }
        }
        return instance;
    }

    private void start3() {
        // The flag is set before blocking on closeFuture, so a later call made while the server
        // runs returns here instead of waiting on the lock that start3 still holds.
        if (!this.running.booleanValue()) {
            synchronized (HttpServerManager.class) {
                if (!this.running.booleanValue()) {
                    Logger2.debug("HttpServer", "start()");
                    ServerBootstrap serverBootstrap = new ServerBootstrap();
                    this.bossGroup = new NioEventLoopGroup();
                    this.workerGroup = new NioEventLoopGroup();
                    serverBootstrap.group(this.bossGroup, this.workerGroup).channel(NioServerSocketChannel.class).childHandler(new ChannelInitializer<SocketChannel>() {
                        public void initChannel(SocketChannel socketChannel) {
                            // Order matters: the decoder and aggregator turn raw bytes into one
                            // FullHttpRequest of at most 524288 bytes, and ChunkedWriteHandler
                            // sits ahead of the handler so the ChunkedFile it writes is streamed
                            // on the way out.
                            socketChannel.pipeline().addLast("decoder", new HttpRequestDecoder()).addLast("encoder", new HttpResponseEncoder()).addLast("aggregator", new HttpObjectAggregator(524288)).addLast("http-chunked", new ChunkedWriteHandler()).addLast("handler", new HttpFileHandler());
                        }
                    }).option(ChannelOption.SO_BACKLOG, Integer.valueOf(1024)).childOption(ChannelOption.SO_KEEPALIVE, Boolean.valueOf(true));
                    ChannelFuture channelFuture = null;
                    int i = 0;
                    // 端口被占用时依次尝试后续端口，最多 10 次
                    while (true) {
                        if (i >= 10) {
                            break;
                        }
                        try {
                            channelFuture = serverBootstrap.bind(this.port).sync();
                            Logger2.debug("HttpServer", "port = " + this.port);
                            break;
                        } catch (Exception e) {
                            Logger2.exception("HttpServer", "Couldn't start server:\n", e);
                            // A taken port moves the attempt to the next one, up to 10 tries, so
                            // if 8197 and 8198 are busy the server binds 8199. The raised port
                            // stays in the field, so a start after stop begins from it.
                            if (e instanceof BindException) {
                                int nextPort = this.port + 1;
                                this.port = nextPort;
                                i++;
                            } else {
                                this.bossGroup.shutdownGracefully();
                                this.workerGroup.shutdownGracefully();
                                this.bossGroup = null;
                                this.workerGroup = null;
                                return;
                            }
                        }
                    }
                    if (channelFuture != null) {
                        try {
                            this.running = Boolean.valueOf(true);
                            Logger2.error("HttpServer", "HttpServer  sync  begin");
                            // Blocks this task thread until the server channel closes, for example
                            // when stop shuts down the groups.
                            channelFuture.channel().closeFuture().sync();
                            Logger2.error("HttpServer", "HttpServer  sync  end");
                        } catch (Exception e) {
                            Logger2.exception("HttpServer", "Couldn't start server:\n", e);
                            stop();
                        }
                    }
                }
            }
        }
    }

    public int getPort() {
        return this.port;
    }

    public void stop() {
        Logger2.debug("HttpServer", "shutdown()");
        // Does nothing unless the server is marked running and both groups exist.
        if (this.running.booleanValue() && this.bossGroup != null && this.workerGroup != null) {
            this.bossGroup.shutdownGracefully();
            this.workerGroup.shutdownGracefully();
            this.running = Boolean.valueOf(false);
            this.bossGroup = null;
            this.workerGroup = null;
        }
    }

    public void startAsync() {
        UpnpApplication.getInstance().getTaskExecutor().submit(new TaskExecutor.Task<Object>() {
            public Object call() {
                HttpServerManager.this.start3();
                return null;
            }
        });
    }
}
