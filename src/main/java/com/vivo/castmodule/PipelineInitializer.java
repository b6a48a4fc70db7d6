package com.vivo.castmodule;

import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.castsdk.sdk.sink.CastSinkConfig;
import com.vivo.easy.logger.EasyLog;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.util.InsecureTrustManagerFactory;

import javax.net.ssl.SSLException;

/**
 * The sink's client pipelines to the source: TLS (the source's certificate is self-signed, so it
 * is not checked) and the HTTP client codec, then what each connection adds in initPipeline.
 */
public abstract class PipelineInitializer extends ChannelInitializer<SocketChannel> {
    private static final String TAG = "PipelineInitializer";
    private SslContext sslContext;

    protected PipelineInitializer() {
        try {
            sslContext = SslContextBuilder.forClient().trustManager(InsecureTrustManagerFactory.INSTANCE).build();
        } catch (SSLException e) {
            EasyLog.error(TAG, "init: SSLException ", e);
        }
    }

    protected abstract void initPipeline(ChannelPipeline pipeline);

    @Override
    public void initChannel(SocketChannel ch) {
        CastSinkConfig config = CastSink.getInstance().getCastSinkConfig();
        ChannelPipeline pipeline = ch.pipeline();
        pipeline.addLast(sslContext.newHandler(ch.alloc(), config.getSourceIp(), config.getSourcePort()));
        pipeline.addLast(new HttpClientCodec());
        initPipeline(pipeline);
    }
}
