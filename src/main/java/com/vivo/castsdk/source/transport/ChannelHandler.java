/*
 * Keeps the three sink connections as shared static state and routes outgoing traffic to them.
 * Text and binary events go over the message channel, and progress and file-deleted notices go
 * over the progress channel. Video, audio and codec configuration go over the data channel as
 * binary WebSocket frames. Setters install each connection, and each sender checks for a missing
 * connection before it writes and flushes. Video and audio writes block the calling thread until
 * the write completes, so a sender loop moves only as fast as the network accepts frames.
 */
package com.vivo.castsdk.source.transport;

import com.vivo.castsdk.common.protacal.ISendable;
import com.vivo.castsdk.sdk.common.vivoMedia.VideoMediaCheck;
import com.vivo.castsdk.source.PCShareManager;
import com.vivo.castsdk.source.utils.NetWorkManager;
import com.vivo.easy.logger.EasyLog;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

public class ChannelHandler {

    /**
     * Size in bytes: 1 * 1024 * 1024 = 1,048,576.
     */
    public static final int MAX_BIN_FRAME_SIZE = 1 * 1024 * 1024;
    private static final String TAG = "ChannelHandler";

    /**
     * Stays null until setMessageChannel runs; both message senders return false while it is null
     * or inactive.
     */
    private static Channel sMessageChannel;
    private static ChannelHandlerContext sDataChannel;
    private static Channel sProgressChannel;

    public static boolean isDataChannelActive() {
        return sDataChannel != null && sDataChannel.channel().isActive();
    }

    /**
     * The ISendable is written as an object, so the channel pipeline must be able to encode it;
     * nothing is sent and false is returned when there is no active message channel.
     */
    public static boolean sendBinaryEventToSink(ISendable message) {
        if (sMessageChannel == null || !sMessageChannel.isActive()) {
            EasyLog.d(TAG, "sendTextMessageToSink sMessageChannel is null or sMessageChannel inActive");
            return false;
        }
        sMessageChannel.writeAndFlush(message);
        return true;
    }

    public static void sendFileDeletedToSink() {
        // Unlike the message senders, this checks only for null, not whether the channel is
        // active.
        if (sProgressChannel == null) {
            EasyLog.d(TAG, "sendFileDeletedToSink sProgressChannel == null");
            return;
        }
        EasyLog.a(TAG, "sendFileDeletedToSink");
        sProgressChannel.writeAndFlush(new TextWebSocketFrame("FILE_DELETED"));
    }


    public static void sendProgressToSink(String progress) {
        if (sProgressChannel == null) {
            return;
        }
        EasyLog.d(TAG, "sendProgressToSink progress = " + progress);
        // For example, progress "42" goes out as the text frame "CUR_PROGRESS:42".
        sProgressChannel.writeAndFlush(new TextWebSocketFrame("CUR_PROGRESS:" + progress));
    }

    public static boolean sendTextMessageToSink(String message) {
        return sendTextMessageToSink(true, message);
    }

    public static boolean sendTextMessageToSink(boolean isSendEvent, String message) {
        if (sMessageChannel == null || !sMessageChannel.isActive()) {
            EasyLog.d(TAG, "sendTextMessageToSink sMessageChannel is null or sMessageChannel inActive");
            return false;
        }
        EasyLog.a(TAG, "sendTextMessageToSink:" + message);
        sMessageChannel.writeAndFlush(new TextWebSocketFrame(message));
        return true;
    }

    public static void setDataChannel(ChannelHandlerContext value) {
        // A different context that is still active is closed before it is replaced, so only the
        // newest data connection carries media; passing the same context again keeps it open.
        if (sDataChannel != null && sDataChannel != value && sDataChannel.channel().isActive()) {
            sDataChannel.close();
        }
        sDataChannel = value;
        // The foreground app is initialised on each call unless VideoMediaCheck reports pending
        // messages.
        if (!VideoMediaCheck.getInstance().isHasMessages()) {
            PCShareManager.getInstance().initForegroundApp();
        }
    }

    public static void setMessageChannel(Channel value) {
        sMessageChannel = value;
    }

    public static void setProgressChannel(Channel value) {
        sProgressChannel = value;
    }

    public static void writeAudio(byte[] chunk) {
        if (sDataChannel == null) {
            EasyLog.h(TAG, "writeAudio sDataChannel == null");
            return;
        }
        ByteBuf byteBuf = Unpooled.wrappedBuffer(chunk);
        BinaryWebSocketFrame audioFrame = new BinaryWebSocketFrame(byteBuf);
        ChannelFuture future = sDataChannel.writeAndFlush(audioFrame);
        // Blocks until the write succeeds or fails, so the calling thread has at most one audio
        // frame in flight.
        future.awaitUninterruptibly();
    }

    public static void writeSPSAndPPS(byte[] chunk) {
        if (sDataChannel == null) {
            EasyLog.h(TAG, "writeSPSAndPPS sDataChannel == null");
            return;
        }
        // Codec configuration is written without waiting on the future.
        sDataChannel.writeAndFlush(new BinaryWebSocketFrame(Unpooled.wrappedBuffer(chunk)));
    }

    public static void writeVideo(byte[] chunk) {
        if (sDataChannel == null) {
            EasyLog.h(TAG, "writeVideo sDataChannel == null");
            return;
        }
        // Pairs with writeVideoComplete in the listener, which receives whether the frame was
        // written.
        NetWorkManager.getInstance().writeVideoStart();
        ByteBuf byteBuf = Unpooled.wrappedBuffer(chunk);
        BinaryWebSocketFrame binaryWebSocketFrame = new BinaryWebSocketFrame(byteBuf);
        ChannelFuture future = sDataChannel.writeAndFlush(binaryWebSocketFrame);
        future.addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture channelFuture) {
                NetWorkManager.getInstance().writeVideoComplete(channelFuture.isSuccess());
            }
        });
        future.awaitUninterruptibly();
    }
}
