/*
 * Builds the pipeline for the file-download connection, adding one RealDownloadHandler whose
 * events are run by an executor from the service's shared event loop group.
 */
package com.vivo.castmodule;

import io.netty.channel.ChannelPipeline;

class RealDownloadPipelineInitializer extends PipelineInitializer {
    final NettyHttpService service;
    final TransferListener listener;

    RealDownloadPipelineInitializer(
            NettyHttpService service,
            TransferListener listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    protected void initPipeline(ChannelPipeline pipeline) {
        pipeline.addLast(service.eventLoopGroup, new RealDownloadHandler(this));
    }
}
