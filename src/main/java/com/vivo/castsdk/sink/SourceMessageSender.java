/*
 * Runs the sink's WebSocket control channel to the source. start builds and connects the channel,
 * whose handler forwards received text and binary frames to the SourceMessageHandler and, once the
 * handshake completes, starts a background loop that drains a bounded event queue. Callers enqueue
 * outgoing events with addEvent; the loop writes StringEvent objects as text frames and other
 * events as binary frames, but sends binary only when the context reports the new message command
 * format. The bWorking flag links the parts: the handshake sets it, while channel loss, errors and
 * stopSend clear it, and stopSend also closes the channel context.
 */
package com.vivo.castsdk.sink;

import com.vivo.castsdk.common.protacal.BinaryEvent;
import com.vivo.castsdk.common.protacal.ISendable;
import com.vivo.castsdk.common.protacal.StringEvent;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.utils.HandoffUtils;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.castsdk.sink.network.NetClientProxy;
import com.vivo.castsdk.sink.network.OnHandlerCallBack;
import com.vivo.easy.logger.EasyLog;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.util.ReferenceCountUtil;

import java.net.URISyntaxException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class SourceMessageSender {

    private static final String TAG = "SourceMessageSender";

    /**
     * Holds at most 1024 pending events; add on a full queue throws, so addEvent logs and drops
     * the event instead of blocking the caller.
     */
    private final ArrayBlockingQueue<ISendable> eventQueue = new ArrayBlockingQueue(1024);

    /**
     * Volatile because the send loop on a background thread reads it while Netty callbacks and
     * stopSend write it.
     */
    private volatile boolean bWorking = false;
    /**
     * Channel context captured when the handshake completes; the send loop writes through it, and
     * stopSend closes and clears it.
     */
    private ChannelHandlerContext cxt;
    private Bootstrap mBootstrap;
    private String address;
    private int port;

    private SourceMessageHandler msgHandler;

    /**
     * Gates inbound traffic: while false, received frames are logged and discarded instead of
     * being passed to msgHandler.
     */
    private AtomicBoolean serviceExist = new AtomicBoolean(false);

    public SourceMessageSender() {
        EasyLog.a(TAG, "SourceMessageSender: ");
    }

    private static void logConnectResult(ChannelFuture future) {
        if (future.isSuccess()) {
            EasyLog.a(TAG, "initControlChannel: isSuccess ");
        } else {
            EasyLog.a(TAG, "initControlChannel:  error");
        }
    }

    private void handleSendMessage() {
        // take blocks while the queue is empty, so bWorking is rechecked only after an event
        // arrives; stopSend enqueues an event to wake the loop.
        while (bWorking) {
            try {
                ISendable resEvent = eventQueue.take();
                // In the new command mode both text and binary events are sent; otherwise binary
                // events are discarded with a log.
                if (CastContextProvider.getInstance().isNewMsgCmd()) {
                    if (resEvent instanceof StringEvent) {
                        String textEvent = ((StringEvent) resEvent).toText();
                        if (textEvent != null) {
                            EasyLog.h(TAG, "write: msgType " + textEvent);
                            cxt.writeAndFlush(new TextWebSocketFrame(textEvent));
                        } else {
                            EasyLog.h(TAG, "Ignore empty text jsonStringEvent!");
                        }
                    } else {
                        ByteBuf binaryEvent = resEvent.toBinary();
                        if (binaryEvent != null) {
                            // The first two bytes of the payload hold the message type, read with
                            // an absolute index so the buffer's reader index is left unchanged.
                            short msgType = binaryEvent.getShort(0);
                            // message type 108 is sent too often to be logged
                            if (msgType != 108) {
                                EasyLog.h(TAG, "write: msgType " + msgType
                                        + " capacity: " + binaryEvent.capacity());
                            }
                            cxt.writeAndFlush(new BinaryWebSocketFrame(binaryEvent));
                        } else {
                            EasyLog.h(TAG, "Ignore empty binaryEvent!");
                        }
                    }
                } else {
                    if (resEvent instanceof StringEvent) {
                        String textEvent = ((StringEvent) resEvent).toText();
                        if (textEvent != null) {
                            EasyLog.h(TAG, "write: textEvent " + textEvent);
                            cxt.writeAndFlush(new TextWebSocketFrame(textEvent));
                        } else {
                            EasyLog.h(TAG, "Ignore empty text jsonStringEvent!");
                        }
                    } else {
                        EasyLog.h(TAG, "binaryEvent not match current versionCode");
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt is logged and the loop keeps going while bWorking is true.
                EasyLog.f(TAG, "InterruptedException ", e.toString());
            }
        }
        // Events still queued when the loop ends are discarded rather than sent.
        eventQueue.clear();
        EasyLog.h(TAG, "handleSendMessage end");
    }

    public void addEvent(ISendable resEvent) {
        try {
            eventQueue.add(resEvent);
        } catch (IllegalStateException e) {
            EasyLog.e(TAG, "eventQueue is full", e);
        } catch (Exception e) {
            EasyLog.e(TAG, "addEvent() exception", e);
        }
    }

    /**
     * Drops pending events without stopping the send loop.
     */
    public void clear() {
        eventQueue.clear();
    }

    public SourceMessageHandler getMsgHandler() {
        return msgHandler;
    }

    public boolean isbWorking() {
        return bWorking;
    }

    public void serviceExist(boolean isExist) {
        serviceExist.set(isExist);
    }

    public void setAddressAndPort(String address, int port) {
        this.address = address;
        this.port = port;
    }

    public void setMsgHandler(SourceMessageHandler msgHandler) {
        this.msgHandler = msgHandler;
    }

    public void start() {
        try {
            // The handler callbacks run on Netty's threads; the send loop starts only on the
            // handshake-complete event, not on channelActive.
            mBootstrap = NetClientProxy.getInstance().initControlChannel(new OnHandlerCallBack() {
                @Override
                public void channelActive(ChannelHandlerContext ctx) {
                    EasyLog.h(TAG, "initControlChannel channelActive");
                    // On connection the sink first sends its device info and the initial source
                    // display info, then its clipboard state.
                    CastSinkManager.get().sendSinkDeviceInfo();
                    CastSinkManager.get().sendInitSourceDisplayInfo();
                    // The clipboard state is 1 when enabled, 0 when disabled, and -1 when super
                    // clip is not supported.
                    if (HandoffUtils.isSupportSuperClip(
                            CastContextProvider.getInstance().getContext())) {
                        boolean isClipboardEnable = HandoffUtils.isClipboardEnable(
                                CastContextProvider.getInstance().getContext());
                        CastSink.getInstance().updateSinkClipboardEnable(isClipboardEnable ? 1 : 0);
                    } else {
                        CastSink.getInstance().updateSinkClipboardEnable(-1);
                    }

                    CastSinkManager.get().requestPhoneSystemConfigAppWhite();

                    // Only PCM-version builds send the type 6 binary event.
                    if (CastContextProvider.getInstance().isPcmVersion()) {
                        EasyLog.h(TAG, "SEND_DEVICE_TIME");
                        CastSinkManager.get().sendBinaryEventToSource(
                                new BinaryEvent((short) 6));
                    }
                }

                @Override
                public void channelInactive(ChannelHandlerContext ctx) {

                    EasyLog.a(TAG, "initControlChannel channelInactive: ");
                    // Clearing the flag ends the send loop after its next taken event; the channel
                    // context is not cleared here.
                    bWorking = false;
                }

                @Override
                public void channelRead0(ChannelHandlerContext ctx, WebSocketFrame msg) {
                    if (msg instanceof TextWebSocketFrame) {
                        String str = ((TextWebSocketFrame) msg).text();
                        EasyLog.c(TAG, "initControlChannel channelRead0: msg ", str);
                        // Frames that arrive after the display service is gone are dropped before
                        // reaching msgHandler.
                        if (!serviceExist.get()) {
                            EasyLog.h(TAG, "DisplayService has destroy");
                            return;
                        }
                        msgHandler.onMessage(str);
                    } else if (msg instanceof BinaryWebSocketFrame) {
                        if (!serviceExist.get()) {
                            EasyLog.h(TAG, "DisplayService has destroy");
                            return;
                        }
                        // The frame's backing array is wrapped in a new buffer, which the finally
                        // block releases once the handler returns, even if it throws.
                        ByteBuf byteBuf =
                                Unpooled.wrappedBuffer(msg.content().array());
                        try {
                            msgHandler.onByteStringMessage(byteBuf);
                        } finally {
                            ReferenceCountUtil.release(byteBuf);
                        }
                    }
                }

                @Override
                public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
                    EasyLog.o(TAG, "initControlChannel exceptionCaught: cause ", cause.toString());
                    // Besides stopping the loop, the failure is reported for the /mirror/control
                    // path.
                    bWorking = false;
                    CastSinkManager.get().castWebSocketOnFailure("/mirror/control");
                }

                @Override
                public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {

                    // The context is stored before bWorking is set, so the loop starts with a
                    // context to write to; handleSendMessage blocks, so it runs on a pool thread.
                    if (evt == WebSocketClientProtocolHandler.ClientHandshakeStateEvent.HANDSHAKE_COMPLETE) {
                        EasyLog.h(TAG, "initControlChannel userEventTriggered "
                                + "/mirror/control" + " response reach");
                        cxt = ctx;
                        bWorking = true;
                        ThreadPoolUtils.postOnBackgroundThread(() -> {
                            handleSendMessage();
                        });
                    } else {
                        EasyLog.h(TAG, "initControlChannel HANDSHAKE fail");
                    }
                }
            });
            ChannelFuture future = mBootstrap.connect();
            // The connect outcome is only logged; a failed connect leaves bWorking false and
            // starts no loop.
            future.addListener((ChannelFutureListener) future1 -> logConnectResult(future1));

        } catch (URISyntaxException e) {
            // A malformed endpoint URI aborts start before any connection attempt.
            EasyLog.c(TAG, "initControlChannel: URISyntaxException ", e.toString());
        }
    }

    public synchronized void stopSend() {
        EasyLog.h(TAG, "stopSend");
        // The flag is cleared first, then an empty StringEvent is enqueued so a loop blocked in
        // take wakes and sees the flag.
        bWorking = false;
        eventQueue.add(new StringEvent());
        // The context is closed only when both the bootstrap and the context exist, that is after
        // start and a completed handshake; both references are then cleared.
        if (mBootstrap != null && cxt != null) {
            mBootstrap = null;
            cxt.close();
            cxt = null;
        }
    }
}
