/*
 * Supplies the pipeline for the connection that posts download info: it appends one
 * DownloadResponseHandler, which reads the service and listener kept here.
 */
package com.vivo.castmodule;

import io.netty.channel.ChannelPipeline;

class DownloadPipelineInitializer extends PipelineInitializer {
    final NettyHttpService service;
    final TransferListener listener;

    DownloadPipelineInitializer(
            NettyHttpService service,
            TransferListener listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    protected void initPipeline(ChannelPipeline pipeline) {
        pipeline.addLast(new DownloadResponseHandler(this));
    }
}
