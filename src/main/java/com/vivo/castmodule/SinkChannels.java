/*
 * Static hub holding the Netty channels toward the sink. The message channel carries text and
 * serialized messages, the progress channel carries transfer progress, and the data channel
 * context carries video and audio frames. Each writer checks its channel first and drops the
 * write, logging or returning false, when the channel is not set. Setting a new data channel
 * closes a previous one that is still active and re-arms the first-frame event.
 */
package com.vivo.castmodule;

import com.vivo.castsdk.sdk.common.vivoMedia.VideoMediaCheck;
import com.vivo.castsdk.source.MirrorService;
import com.vivo.castsdk.source.PCShareManager;
import com.vivo.easy.logger.EasyLog;

import eventbus.EventBusHolder;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

public abstract class SinkChannels {
    private static Channel sMessageChannel = null;
    private static Channel sProgressChannel = null;
    private static ChannelHandlerContext sDataChannel = null;

    private static boolean sIsFirstFrame = true;

    public static void setMessageChannel(Channel channel) {
        sMessageChannel = channel;
    }

    public static void setProgressChannel(Channel channel) {
        sProgressChannel = channel;
    }

    public static void setDataChannel(ChannelHandlerContext channel) {
        // The previous context is closed only when it is a different one and still active, so
        // setting the same context again keeps it open.
        if (sDataChannel != null && sDataChannel != channel && sDataChannel.channel().isActive()) {
            sDataChannel.close();
        }
        // Re-armed for every new data channel, so the next video frame posts the first-frame event
        // again.
        sIsFirstFrame = true;
        sDataChannel = channel;
        if (!VideoMediaCheck.getInstance().isHasMessages()) {
            PCShareManager.getRegisteredInstance().initForegroundApp();
        }
        if (MirrorService.getInstance() != null) {
            MirrorService.getInstance().cancelChannelCheck();
        }
    }

    public static boolean isDataChannelActive() {
        return sDataChannel != null && sDataChannel.channel().isActive();
    }

    /**
     * Blocks the calling thread until the write completes, so frames go out one at a time. The
     * listener reports success or failure to CastNetworkManager after recordSendTime has marked
     * the start of the send.
     */
    public static void writeVideo(byte[] bytes) {
        if (sDataChannel == null) {
            EasyLog.info("ChannelHandler", "writeVideo sDataChannel == null");
            return;
        }
        if (sIsFirstFrame) {
            sIsFirstFrame = false;
            EasyLog.debug("ChannelHandler", "send first video frame...");
            EventBusHolder.getInstance().post(new Placeholder());
        }

        CastNetworkManager.getInstance().recordSendTime();
        sDataChannel.writeAndFlush(new BinaryWebSocketFrame(Unpooled.wrappedBuffer(bytes))).addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) {
                CastNetworkManager.getInstance().onFrameSent(future.isSuccess());
            }
        }).awaitUninterruptibly();
    }

    public static void writeSpsPps(byte[] bytes) {
        if (sDataChannel == null) {
            EasyLog.info("ChannelHandler", "writeSPSAndPPS sDataChannel == null");
            return;
        }
        // Unlike writeVideo and writeAudio, this write returns without waiting for completion.
        sDataChannel.writeAndFlush(new BinaryWebSocketFrame(Unpooled.wrappedBuffer(bytes)));
    }

    public static void writeAudio(byte[] bytes) {
        if (sDataChannel == null) {
            EasyLog.info("ChannelHandler", "writeAudio sDataChannel == null");
            return;
        }
        sDataChannel.writeAndFlush(new BinaryWebSocketFrame(Unpooled.wrappedBuffer(bytes))).awaitUninterruptibly();
    }

    /**
     * Checks only for null, not activity; progress "42" is sent as the text frame
     * "CUR_PROGRESS:42".
     */
    public static void sendProgress(String progress) {
        if (sProgressChannel == null) {
            return;
        }
        EasyLog.error("ChannelHandler", "sendProgressToSink progress = " + progress);
        sProgressChannel.writeAndFlush(new TextWebSocketFrame("CUR_PROGRESS:" + progress));
    }

    public static void sendFileDeleted() {
        if (sProgressChannel == null) {
            EasyLog.error("ChannelHandler", "sendFileDeletedToSink sProgressChannel == null");
            return;
        }
        EasyLog.debug("ChannelHandler", "sendFileDeletedToSink");
        sProgressChannel.writeAndFlush(new TextWebSocketFrame("FILE_DELETED"));
    }

    public static boolean sendText(String text) {
        return sendTextMessage(true, text);
    }

    /**
     * Returns false without writing when the message channel is missing or inactive; true means
     * the frame was queued, not that it arrived.
     */
    public static boolean sendTextMessage(boolean isFlush, String message) {
        if (sMessageChannel == null || !sMessageChannel.isActive()) {
            EasyLog.error("ChannelHandler", "sendTextMessageToSink sMessageChannel is null or sMessageChannel inActive");
            return false;
        }
        EasyLog.debug("ChannelHandler", "sendTextMessageToSink:" + message);
        sMessageChannel.writeAndFlush(new TextWebSocketFrame(message));
        return true;
    }


    /**
     * The object goes down the pipeline as is, so an outbound handler on the message channel must
     * turn it into a frame.
     */
    public static boolean sendMessageObject(SerializableMessage msg) {
        if (sMessageChannel == null || !sMessageChannel.isActive()) {
            EasyLog.error("ChannelHandler", "sendTextMessageToSink sMessageChannel is null or sMessageChannel inActive");
            return false;
        }
        sMessageChannel.writeAndFlush(msg);
        return true;
    }
}
