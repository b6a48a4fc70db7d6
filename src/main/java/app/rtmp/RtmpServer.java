/*
 * Starts a Netty RTMP listener on the port from the constructor, moving to the next port when
 * binding fails with BindException. start4 builds the event loop, a separate executor for message
 * handling and a per-connection pipeline of handshake and chunk codecs that ends in a handler fed
 * with the StreamManager. After a successful bind it marks the server started and blocks the
 * calling thread until the server channel closes. stop shuts the event loop down and clears the
 * flag so start4 can run again.
 */
package app.rtmp;

import com.vivo.upnpserver.utils.Logger2;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.util.concurrent.DefaultEventExecutorGroup;
import io.netty.util.concurrent.EventExecutorGroup;

import java.net.BindException;

import app.protocol.ChunkDecoder;
import app.protocol.ChunkEncoder;
import app.protocol.HandshakeDecoder;
import app.protocol.RtmpConnectionHandler;
import app.protocol.RtmpMessageHandler;
import app.stream.StreamManager;

public class RtmpServer {

    private int port;
    private StreamManager handler;
    private int handlerThreads;
    private int threads;

    /**
     * Set only after a bind succeeds; stop reads it to decide whether there is anything to shut
     * down.
     */
    private Boolean started = false;
    private EventLoopGroup eventLoopGroup;
    public RtmpServer(int port, StreamManager handler ,int handlerThreads ,int threads) {
        this.port = port;
        this.handler = handler;
        this.handlerThreads = handlerThreads;
        this.threads= threads;
    }

    public void start4(){
        if (!started) {
            // Checked again under a lock on the class, so concurrent calls across all instances
            // serialize and only the first one builds a server.
            synchronized (RtmpServer.class) {
                if (!started) {
                    Logger2.info("RTMPServer", "start()");
                    // threads sizes the IO event loop and is also passed below as the accept
                    // backlog.
                    eventLoopGroup = new NioEventLoopGroup(threads);
                    ServerBootstrap serverStrap = new ServerBootstrap();
                    // Message handling runs on its own executor group, so slow stream work does
                    // not hold the IO threads.
                    final EventExecutorGroup executorGroup=new DefaultEventExecutorGroup(handlerThreads);
                    serverStrap.group(eventLoopGroup).channel(NioServerSocketChannel.class).childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        public void initChannel(SocketChannel ch) {
                            // Inbound bytes pass through the connection handler, handshake decoder
                            // and chunk decoder in this order before the message handler. Writes
                            // made from the message handler's context pass through ChunkEncoder on
                            // the way out.
                            ch.pipeline()
                                    .addLast(new RtmpConnectionHandler())
                                    .addLast(new HandshakeDecoder())
                                    .addLast(new ChunkDecoder())
                                    .addLast(new ChunkEncoder())
                                    .addLast(executorGroup, new RtmpMessageHandler(handler));
                        }
                    }).option(ChannelOption.SO_BACKLOG, threads)
                            .childOption(ChannelOption.SO_KEEPALIVE, Boolean.TRUE);


                    ChannelFuture channelFuture = null;
                    int maxPortCount = 10;
                    // On a busy port, try the next one, up to maxPortCount attempts
                    for (int i = 0; i < maxPortCount; i++) {
                        try {
                            channelFuture = serverStrap.bind(port).sync();

                            Logger2.info("RTMPServer", "port = " + port);

                            break;
                        } catch (Exception e) {
                            Logger2.error("RTMPServer", "Couldn't start server:\n", e);

                            // Only a bind failure moves on to the next port; any other error shuts
                            // the event loop down and gives up.
                            if (e instanceof BindException) {
                                port +=1;
                                continue;
                            }

                            eventLoopGroup.shutdownGracefully();
                            eventLoopGroup = null;

                            return;
                        }
                    }

                    if (null != channelFuture) {
                        try {
                            // The flag is set before blocking, so stop can see the server as
                            // running while this thread waits.
                            started = true;
                            Logger2.debug("RTMPServer", "RTMPServer  sync  begin");
                            channelFuture.channel().closeFuture().sync();
                            Logger2.debug("RTMPServer", "RTMPServer  sync  end");
                        } catch (Exception e) {
                            Logger2.error("RTMPServer", "Couldn't start server:\n", e);
                            stop();
                        }
                    }
                }
            }
        }
            Logger2.debug("RTMPServer", "RTMP server start , listen at :{}");
    }

    /**
     * Acts only while the server is started and has a live event loop; clearing both lets a later
     * start4 build a fresh server.
     */
    public void stop() {
        Logger2.info("RTMPServer", "shutdown()");

            if (started) {
                if (null != eventLoopGroup) {
                    eventLoopGroup.shutdownGracefully();
                    started = false;
                    eventLoopGroup = null;
                }
            }
    }
}
