/*
 * Runs a Netty WebSocket control channel. initControlChannel builds the bootstrap with a callback
 * and connects. Once the handshake completes, the callback stores the context, sets running and
 * starts handleSendMessage on a background thread. That loop takes messages from a bounded queue
 * and writes them as text or binary frames. Incoming frames reach the receiver only while enabled
 * is set. stopSend2 clears running, wakes the loop and closes the channel. running is volatile
 * because Netty callbacks, the send loop and callers all touch it.
 */
package com.vivo.castmodule;

import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.utils.HandoffUtils;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.sink.CastSink;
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

/**
 * 长链接管理类
 */
public class SourceMessageSender {
    private static final String TAG = "SourceMessageSender";

    // 容量为1024的阻塞队列
    private final ArrayBlockingQueue eventQueue = new ArrayBlockingQueue<SerializableMessage>(1024);
    /**
     * Set true only when the handshake completes; set false on channel inactive, on an exception
     * and in stopSend2. The send loop checks it after each message.
     */
    private volatile boolean running = false;
    private Bootstrap bootstrap;
    private String host;
    private int port;
    /**
     * Stored when the handshake completes; the send loop writes every frame through it.
     */
    private ChannelHandlerContext channelContext;
    private SinkMessageHandler receiver;
    /**
     * Gates delivery of incoming frames to the receiver; while false they are logged and dropped.
     */
    private AtomicBoolean enabled = new AtomicBoolean(false);

    public SourceMessageSender() {
        EasyLog.debug(TAG, "SourceMessageSender: ");
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * A URISyntaxException from building the bootstrap is logged, and no connection is attempted.
     */
    public void initControlChannel() {
        try {
            bootstrap = NetClientProxy.getInstance().createBootstrap(new WebSocketCallback() {
                @Override
                public void onWebSocketFrame(ChannelHandlerContext ctx, WebSocketFrame frame) {
                    if (frame instanceof TextWebSocketFrame) {
                        TextWebSocketFrame textFrame = (TextWebSocketFrame) frame;
                        String msg = textFrame.text();
                        EasyLog.info(TAG, "initControlChannel channelRead0: msg ", msg);
                        if (!enabled.get()) {
                            EasyLog.info(TAG, "DisplayService has destroy");
                            return;
                        }
                        receiver.onWebSocketMessage(msg);
                    } else if (frame instanceof BinaryWebSocketFrame) {
                        if (!enabled.get()) {
                            EasyLog.info(TAG, "DisplayService has destroy");
                            return;
                        }
                        // The frame's backing array is wrapped without copying, and the finally
                        // block releases the wrapper after the receiver returns.
                        ByteBuf buf = Unpooled.wrappedBuffer(frame.content().array());
                        try {
                            receiver.onByteStringMessage(buf);
                        } catch (Exception e) {
                            if (buf != null) {
                                // A receiver exception is not rethrown; the first two bytes are
                                // logged as the message type.
                                EasyLog.info(TAG, "onByteStringMessage Exception msgType:", buf.getShort(0));
                            } else {
                                EasyLog.error(TAG, "onByteStringMessage Exception e:", e);
                            }
                        } finally {
                            ReferenceCountUtil.release(buf);
                        }
                    }
                }

                @Override
                public void channelActive(ChannelHandlerContext ctx) {
                    EasyLog.info(TAG, "initControlChannel channelActive");
                    CastSinkManager.getInstance().sendDeviceInfo();
                    CastSinkManager.getInstance().sendFullScreenDisplayInfo();
                    if (HandoffUtils.isSupportSuperClip(CastContextProvider.getInstance().getContext())) {
                        //sink 设置clipboardEnable 状态发送到source
                        int clipboardEnable = HandoffUtils.isClipboardEnable(CastContextProvider.getInstance().getContext()) ? 1 : 0;
                        CastSink.getInstance().updateSinkClipboardEnable(clipboardEnable);
                    } else {
                        // -1: 不支持剪切板
                        CastSink.getInstance().updateSinkClipboardEnable(-1);
                    }
                    CastSinkManager.getInstance().sendVersionCode();
                    //发送设备时间
                    if (CastContextProvider.getInstance().isPcmVersion()) {
                        EasyLog.info(TAG, "SEND_DEVICE_TIME");
                        CastSinkManager.getInstance().sendBinaryToSource(new TextEvent2((short) 6));
                    }
                }

                @Override
                public void channelInactive(ChannelHandlerContext ctx) {
                    EasyLog.debug(TAG, "initControlChannel channelInactive: ");
                    running = false;
                }

                @Override
                public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
                    EasyLog.debug(TAG, "initControlChannel exceptionCaught: cause ", cause.toString());
                    running = false;
                    CastSinkManager.getInstance().onSocketFailure("/mirror/control");
                }

                @Override
                public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
                    if (evt == WebSocketClientProtocolHandler.ClientHandshakeStateEvent.HANDSHAKE_COMPLETE) {
                        EasyLog.info(TAG, "initControlChannel userEventTriggered /mirror/control response reach");
                        channelContext = ctx;
                        running = true;
                        // The loop blocks on take, so it runs on a background thread, not on the
                        // Netty thread.
                        ThreadPoolUtils.postOnBackgroundThread(() -> startSending(SourceMessageSender.this));
                    } else {
                        EasyLog.info(TAG, "initControlChannel HANDSHAKE fail");
                    }
                }

                private static void startSending(SourceMessageSender sourceMessageSender) {
                    sourceMessageSender.handleSendMessage();
                }
            });
            // Connect
            ChannelFuture future = bootstrap.connect();
            future.addListener((ChannelFutureListener) future1 -> logConnectResult(future1));
        } catch (URISyntaxException e) {
            EasyLog.info(TAG, "initControlChannel: URISyntaxException ", e.toString());
        }
    }

    /**
     * Synchronized so that concurrent stops do not interleave. After the queue is cleared, the
     * placeholder wakes a take blocked in handleSendMessage, and the loop exits at its next
     * running check. The channel is closed only when both the bootstrap and the context are set.
     */
    public synchronized void stopSend2() {
        EasyLog.info(TAG, "stopSend");
        running = false;
        try {
            eventQueue.clear();
            // 唤醒发送线程
            eventQueue.add(new TextWrapper());
        } catch (IllegalStateException e) {
            EasyLog.error(TAG, "eventQueue is full", e);
        } catch (Exception e) {
            EasyLog.error(TAG, "stopSend() exception", e);
        }
        if (bootstrap != null && channelContext != null) {
            bootstrap = null;
            channelContext.close();
            channelContext = null;
        }
    }

    /**
     * Loops until running is false. With the new protocol, TextWrapper messages go out as text
     * frames and all others as binary frames. With the old protocol only text is sent and binary
     * messages are dropped. Null payloads are skipped. An interrupt is logged and the loop
     * continues. Leftover messages are discarded on exit.
     */
    private void handleSendMessage() {
        while (running) {
            try {
                SerializableMessage message = (SerializableMessage) this.eventQueue.take();
                if (CastContextProvider.getInstance().isNewMsgCmd()) {
                    // 新版本的协议
                    if (message instanceof TextWrapper) {
                        String jsonStringEvent = ((TextWrapper) message).toText();
                        if (jsonStringEvent != null) {
                            EasyLog.info(TAG, "write: msgType " + jsonStringEvent);
                            channelContext.writeAndFlush(new io.netty.handler.codec.http.websocketx.TextWebSocketFrame(jsonStringEvent));
                        } else {
                            //empty message
                            EasyLog.info(TAG, "Ignore empty text jsonStringEvent!");
                        }
                    } else {
                        ByteBuf binaryEvent = message.toBinary();
                        if (binaryEvent != null) {
                            // The first short is read as the message type; type 108 is written
                            // without a log line.
                            int msgType = binaryEvent.getShort(0);
                            if (msgType != 108) {
                                EasyLog.info(TAG, "write: msgType " + msgType + " capacity: " + binaryEvent.capacity());
                            }
                            channelContext.writeAndFlush(new BinaryWebSocketFrame(binaryEvent));
                        } else {
                            //empty message
                            EasyLog.info(TAG, "Ignore empty binaryEvent!");
                        }
                    }
                } else {
                    // 旧版本的协议,只能处理jsonStringEvent
                    if (message instanceof TextWrapper) {
                        String textEvent = ((TextWrapper) message).toText();
                        if (textEvent != null) {
                            EasyLog.info(TAG, "write: textEvent " + textEvent);
                            channelContext.writeAndFlush(new io.netty.handler.codec.http.websocketx.TextWebSocketFrame(textEvent));
                        } else {
                            //empty text
                            EasyLog.info(TAG, "Ignore empty text jsonStringEvent!");
                        }
                    } else {
                        EasyLog.info(TAG, "binaryEvent not match current versionCode");
                        // ignore binary mode event
                    }
                }
            } catch (InterruptedException e) {
                EasyLog.info(TAG, "InterruptedException ", e.toString());
            }
        }
        eventQueue.clear();
        EasyLog.info(TAG, "handleSendMessage end");
    }

    public SinkMessageHandler getReceiver() {
        return receiver;
    }

    /**
     * add does not block: with 1024 messages queued it throws IllegalStateException, which is
     * logged, and the event is dropped.
     */
    public void addEvent2(SerializableMessage event) {
        try {
            eventQueue.add(event);
        } catch (IllegalStateException e) {
            EasyLog.error(TAG, "eventQueue is full", e);
        } catch (Exception e) {
            EasyLog.error(TAG, "addEvent() exception", e);
        }
    }

    public void clearEvents() {
        eventQueue.clear();
    }

    private static void logConnectResult(ChannelFuture future) {
        EasyLog.debug(TAG, future.isSuccess() ? "initControlChannel: isSuccess " : "initControlChannel:  error");
    }

    public void setEnabled(boolean enabled) {
        this.enabled.set(enabled);
    }

    public void setAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void setReceiver(SinkMessageHandler receiver) {
        this.receiver = receiver;
    }
}
