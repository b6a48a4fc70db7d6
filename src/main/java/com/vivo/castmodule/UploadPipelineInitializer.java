/*
 * Holds what the streaming step needs — service, listener, upload info, file list and type. It
 * builds a pipeline with one UploadResponseHandler, run by an executor from the service's shared
 * group, which reads these fields when the info request succeeds.
 */
package com.vivo.castmodule;

import com.vivo.castsdk.sdk.common.gson.DropUploadFilesInfo;

import io.netty.channel.ChannelPipeline;

import java.util.List;

class UploadPipelineInitializer extends PipelineInitializer {
    final NettyHttpService service;
    final TransferListener listener;
    final DropUploadFilesInfo info;
    final List files;
    final int type;

    UploadPipelineInitializer(
            NettyHttpService service,
            TransferListener listener,
            DropUploadFilesInfo info,
            List files,
            int type) {
        this.service = service;
        this.listener = listener;
        this.info = info;
        this.files = files;
        this.type = type;
    }

    @Override
    protected void initPipeline(ChannelPipeline pipeline) {
        pipeline.addLast(service.eventLoopGroup, new UploadResponseHandler(this));
    }
}
