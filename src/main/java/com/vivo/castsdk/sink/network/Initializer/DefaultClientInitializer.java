/*
 * Builds the pipeline for each outgoing client socket channel: TLS first, then the HTTP client
 * codec, then the handlers a subclass adds in addOtherHandler. The SSL context is built once per
 * initializer, and a new TLS handler is made from it for each channel.
 */
package com.vivo.castsdk.sink.network.Initializer;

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

public abstract class DefaultClientInitializer extends ChannelInitializer<SocketChannel> {

    private static final String TAG = "DefaultClientInitializer";
    protected CastSinkConfig mCastSinkConfig = CastSink.getInstance().getCastSinkConfig();

    protected SslContext mSslContext;


    public DefaultClientInitializer() {
        try {
            mSslContext = SslContextBuilder.forClient()
                    .trustManager(InsecureTrustManagerFactory.INSTANCE).build();
        } catch (SSLException e) {
            EasyLog.b(TAG, "init: SSLException ", e);
        }
    }

    /**
     * Called last in initChannel, after the TLS and HTTP codec handlers, so handlers added here
     * work with HTTP messages rather than raw bytes.
     */
    protected abstract void addOtherHandler(ChannelPipeline pipeline);

    @Override
    public void initChannel(SocketChannel ch) {
        ChannelPipeline pipeline = ch.pipeline();
        // TLS sits first so the HTTP codec added after it sees plaintext. The configured source IP
        // and port are passed as the peer host and port for the SSL engine.
        pipeline.addLast(mSslContext.newHandler(ch.alloc(),
                mCastSinkConfig.getSourceIp(), mCastSinkConfig.getSourcePort()));
        pipeline.addLast(new HttpClientCodec());
        addOtherHandler(pipeline);
    }
}
