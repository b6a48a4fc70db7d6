package com.vivo.castsdk.sdk.sink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vivo.castmodule.DataPipe;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.gson.Size;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * J17: the sink (CastSink as the sink app starts it) connects to a source on 127.0.0.1 over
 * wss, takes the source's DEVICE_INFO and its screen frames into the decoder's queue, and sends a
 * touch on its window back to the source over the control channel, mapped to the source's frame.
 */
@RunWith(RobolectricTestRunner.class)
public class CastSinkTest {
    static {
        // As on Android, where netty prefers heap buffers and allocates unpooled ones, one array a frame (the
        // sink reads frames through array()).
        System.setProperty("io.netty.noPreferDirect", "true");
        System.setProperty("io.netty.allocator.type", "unpooled");
    }

    private static final byte[] FRAME = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1f, 0, 0, 0, 1, 0x65, 1, 2, 3};

    private EventLoopGroup group;
    private Channel server;
    private final BlockingQueue<String> controlTexts = new LinkedBlockingQueue<>();

    /** A stand-in for the phone's mirror server: /mirror/screen streams, /mirror/control listens. */
    @Before
    public void startSource() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=127.0.0.1");
        long now = System.currentTimeMillis();
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
                new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 86400000L),
                        new Date(now + 86400000L), name, keyPair.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256WithRSA").build(keyPair.getPrivate())));
        SslContext ssl = SslContextBuilder.forServer(keyPair.getPrivate(), cert).build();
        group = new NioEventLoopGroup(1);
        server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(ssl.newHandler(ch.alloc()), new HttpServerCodec(),
                                new HttpObjectAggregator(65536),
                                new WebSocketServerProtocolHandler("/mirror", null, false, 4 << 20, false, true),
                                new SourceHandler());
                    }
                }).bind("127.0.0.1", 0).sync().channel();
    }

    private final class SourceHandler extends SimpleChannelInboundHandler<WebSocketFrame> {
        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
            if (evt instanceof WebSocketServerProtocolHandler.HandshakeComplete
                    && ((WebSocketServerProtocolHandler.HandshakeComplete) evt).requestUri().startsWith("/mirror/screen")) {
                ctx.writeAndFlush(new TextWebSocketFrame("DEVICE_INFO:{\"video_width\":1080,\"video_height\":2340,"
                        + "\"mime_type\":\"video/avc\"}"));
                ctx.writeAndFlush(new BinaryWebSocketFrame(Unpooled.wrappedBuffer(FRAME)));
            }
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, WebSocketFrame frame) {
            if (frame instanceof TextWebSocketFrame) {
                controlTexts.add(((TextWebSocketFrame) frame).text());
            } else {
                ByteBuf content = frame.content();
                controlTexts.add(content.toString(StandardCharsets.UTF_8));
            }
        }
    }

    @After
    public void stopSource() {
        CastSink.getInstance().deInit();
        server.close();
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS);
    }

    @Test
    public void receivesTheSourceScreenAndSendsTouchesBack() throws Exception {
        int port = ((InetSocketAddress) server.localAddress()).getPort();
        CastContextProvider.getInstance().setContext(RuntimeEnvironment.getApplication()); // as CastSinkManagerImpl.init
        CastSink sink = CastSink.getInstance();
        sink.init(RuntimeEnvironment.getApplication(), new CastSinkConfig().setDeviceType(CastSink.DEVICE_PAD));
        sink.updateAddressAndPort("127.0.0.1", port);
        sink.start();

        ExecutorService reader = Executors.newSingleThreadExecutor();
        Future<byte[]> frame = reader.submit(() -> DataPipe.getInstance().takeOutput());
        assertArrayEquals(FRAME, frame.get(10, TimeUnit.SECONDS));
        reader.shutdownNow();

        // The control channel opens after the screen handshake; wait for it, then touch the
        // window at (150, 200) of a 540 x 1170 view showing the 1080 x 2340 frame.
        long deadline = SystemClock.uptimeMillis() + 10000;
        String touch = null;
        while (touch == null && SystemClock.uptimeMillis() < deadline) {
            long t = SystemClock.uptimeMillis();
            MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150f, 200f, 0);
            sink.sendTouchEvent(down, new Size(1080, 2340), new Size(540, 1170));
            down.recycle();
            String text = controlTexts.poll(500, TimeUnit.MILLISECONDS);
            while (text != null && !text.contains("TOUCH_EVENT:")) {
                text = controlTexts.poll(200, TimeUnit.MILLISECONDS);
            }
            touch = text;
        }
        assertNotNull("no touch reached the source", touch);
        JsonObject event = JsonParser.parseString(touch.substring(touch.indexOf("TOUCH_EVENT:") + 12)).getAsJsonObject();
        assertEquals(MotionEvent.ACTION_DOWN, event.get("action").getAsInt());
        JsonObject coords = event.getAsJsonArray("pointerCoords").get(0).getAsJsonObject();
        assertEquals(300f, coords.get("x").getAsFloat(), 0.01f);
        assertEquals(400f, coords.get("y").getAsFloat(), 0.01f);
        assertEquals(1080, event.get("videoWidth").getAsInt());
    }
}
