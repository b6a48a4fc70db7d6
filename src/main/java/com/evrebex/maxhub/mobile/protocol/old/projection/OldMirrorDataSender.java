/*
 * Streams encoded video frames to a server over a Netty TCP connection, with one write in flight
 * at a time. connectToServer starts an asynchronous connect and tells the listener whether it
 * worked; mChannel is set only on success, so sendPackage drops frames until then. The first frame
 * after the queue is created is written directly. Later frames go into a bounded queue, and each
 * finished write pulls the next frame from it through operationComplete. Frames come from
 * PayloadDataPool and go back to it either in the encoder after writing or in clearBuffers.
 */
package com.evrebex.maxhub.mobile.protocol.old.projection;

import android.util.Log;

import com.evrebex.maxhub.mobile.protocol.base.MirrorDataSender;
import com.evrebex.maxhub.mobile.protocol.base.PayloadData;
import com.evrebex.maxhub.mobile.protocol.base.PayloadDataPool;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * @Description:    transfer channel (旧版本使用)
 */
public class OldMirrorDataSender implements ChannelFutureListener,MirrorDataSender.Sender {
    private static final String TAG = "OldMirrorDataSender";

    /**
     * Netty connect timeout in milliseconds, which is 10 seconds.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    /**
     * Capacity of the frame queue; once three frames are waiting, sendPackage blocks in put until
     * a finished write takes one.
     */
    private static final int MAX_BUFFER_COUNT = 3;
    private EventLoopGroup mGroup;
    private Bootstrap mBootstrap;
    private ChannelFuture mChannelFuture;
    private Channel mChannel;
    private MirrorDataSender.Listener mOnMirrorDataSenderListener;
    private LinkedBlockingDeque<PayloadData> mDataList;
    private ChannelFutureListener mChannelFutureListener;

    public OldMirrorDataSender() {
        mGroup = new NioEventLoopGroup();
        mBootstrap = new Bootstrap();
        // Each channel gets only the encoder, so its pipeline turns PayloadData into bytes on
        // write.
        mBootstrap.group(mGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIMEOUT)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) throws Exception {
                        //编码器，编码数据并发送给远程服务器
                        ch.pipeline().addLast("encoder", new ScreenProjectionEncoder());
                    }
                });
    }

    @Override
    public void connectToServer(String address, int port, MirrorDataSender.Listener listener) {
        mOnMirrorDataSenderListener = listener;
        mChannelFuture = mBootstrap.connect(address, port);
        // The listener is kept in a field so disconnect can detach it before cancelling a pending
        // connect.
        mChannelFutureListener = new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) {
                if (future.isSuccess()) {
                    Log.i(TAG, "video connect success");
                    mChannel = mChannelFuture.channel();
                    mOnMirrorDataSenderListener.onConnectSuccess();
                } else {
                    Log.i(TAG, "video connect fail");
                    // On failure the sender resets its own state before telling the listener, so
                    // the listener sees a sender with no channel or future.
                    disconnect();
                    mOnMirrorDataSenderListener.onConnectError();
                }
            }
        };
        mChannelFuture.addListener(mChannelFutureListener);
    }

    private void writeData(PayloadData packageData) {
        if (mChannel != null) {
            // Adding this object as the write listener keeps the chain going: operationComplete
            // runs when this write finishes and writes the next queued frame.
            mChannel.writeAndFlush(packageData).addListener(this);
        }
    }

    @Override
    public synchronized void disconnect() {
        if (mChannel != null) {
            mChannel.close();
        }
        if (mChannelFuture != null) {
            mChannelFuture.removeListener(mChannelFutureListener);
            mChannelFuture.cancel(true);
        }
        clearBuffers();
        mChannel = null;
        mChannelFuture = null;
    }

    @Override
    public void sendPackage(byte[] encodePictureData, int encodePictureSize, long pts) {
        if(mChannel==null){
            return;
        }
        PayloadData data = PayloadDataPool.obtain();
        // A null from the pool means no frame buffer is free, and the frame is dropped.
        if (data == null) {
            RLog.e(TAG,"payloadData obtain fail");
            return;
        }
        data.setLength(encodePictureSize);
        data.setTimeStamp(pts);
        data.setData(encodePictureData);
        // A null queue marks the first frame: the queue is created and this frame is written at
        // once to start the write chain, while every later frame is queued.
        if (mDataList == null) {
            mDataList = new LinkedBlockingDeque<>(MAX_BUFFER_COUNT);
            writeData(data);
            return;
        }
        try {
            mDataList.put(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearBuffers() {
        if (mDataList == null) {
            return;
        }
        for (PayloadData data : mDataList) {
            PayloadDataPool.recycle(data);
        }
        mDataList.clear();
    }

    @Override
    public void operationComplete(ChannelFuture future) throws Exception {
        try {
            // take blocks until a frame is queued, so the next write waits for the producer; any
            // exception here is only logged.
            writeData(mDataList.take());
        } catch (Exception e) {
            Log.e(TAG, "error on operationComplete", e);
        }
    }

    @Override
    public void setFps(int fps) {

    }
}
