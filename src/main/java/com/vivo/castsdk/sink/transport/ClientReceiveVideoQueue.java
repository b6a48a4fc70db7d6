/*
 * Video frame queue that limits backlog and coordinates key-frame requests with the source.
 * addData keeps a copy of the latest key frame and calls dropOldest with the limit of four when
 * the queue is long, or when a key frame arrives after a request. getData polls a frame; if more
 * than four remain and no request is pending, it asks CastSinkManager for a key frame and sets
 * both flags. The next key frame clears the flags and triggers dropOldest.
 */
package com.vivo.castsdk.sink.transport;

import com.vivo.castmodule.BlockingByteQueue2;
import com.vivo.castsdk.common.VideoUtil;
import com.vivo.castsdk.sink.CastSinkManager;
import com.vivo.easy.logger.EasyLog;

public class ClientReceiveVideoQueue {

    private static final String TAG = "ClientReceiveVideoQueue";
    private final BlockingByteQueue2<byte[]> clientReceiverVideoQueue = new BlockingByteQueue2<>();
    private static final int MAX_QUEUE_SIZE_CACHED = 4;

    /**
     * 在触发clearNotKey(int)后，后续获取的内容都将会是关键帧的内容
     */
    private volatile boolean abandonNonKeyFrame = false;

    /**
     * 为true代表正在请求关键帧，本地不能继续请求，而是要等待source端送过来关键帧内容
     */
    private volatile boolean requestingKeyFrame = false;

    private volatile byte[] SPSAndPPS;

    public void addData(byte[] data) {

        // The bytes are copied so that SPSAndPPS does not share the array that is also queued.
        if (VideoUtil.isKeyFrame(data, CastSinkManager.get().getMimeType(), false)) {
            SPSAndPPS = new byte[data.length];
            System.arraycopy(data, 0, SPSAndPPS, 0, data.length);
            // 缓存太大，丢弃一部分非关键帧的帧
            if (abandonNonKeyFrame || clientReceiverVideoQueue.size() > MAX_QUEUE_SIZE_CACHED) {
                clientReceiverVideoQueue.dropOldest(MAX_QUEUE_SIZE_CACHED);
            }
            // Clearing both flags ends the pending request, so getData may ask for another key
            // frame later.
            abandonNonKeyFrame = false;
            requestingKeyFrame = false;
        } else if (clientReceiverVideoQueue.size() > MAX_QUEUE_SIZE_CACHED) {
            clientReceiverVideoQueue.dropOldest(MAX_QUEUE_SIZE_CACHED);
        }
        clientReceiverVideoQueue.add(data);
    }

    public void addFirstData(byte[] data) {
        clientReceiverVideoQueue.addFirst(data);
    }

    /**
     * Resets both flags, so a new key-frame request can follow; SPSAndPPS is left as is.
     */
    public void clearAll() {
        clientReceiverVideoQueue.clear();
        abandonNonKeyFrame = false;
        requestingKeyFrame = false;
    }

    public void clearSPSAndPPS() {
        SPSAndPPS = null;
    }

    public byte[] getData() {
        byte[] data = clientReceiverVideoQueue.poll();

        // For example, if five frames remain after the poll and no request is pending, one request
        // is sent. Later calls skip the request until a key frame or clearAll resets
        // requestingKeyFrame.
        if (clientReceiverVideoQueue.size() > MAX_QUEUE_SIZE_CACHED && !requestingKeyFrame) {
            // 解码速度跟不上接收速度，可能丢帧了，向source请求关键帧
            int size = clientReceiverVideoQueue.size();
            EasyLog.a(TAG, "getData: should request keyFrame, queue size is " + size);
            // 设置一个标志状态，本次连接后就可以不用轻易释放缓存了，等待KeyFrame来了之后在进行上面if处理的内容覆盖
            abandonNonKeyFrame = true;
            requestingKeyFrame = true;
            CastSinkManager.get().requestKeyFrame();
        }

        return data;
    }

    public byte[] getSPSAndPPS() {
        return SPSAndPPS;
    }

    public int size() {
        return clientReceiverVideoQueue.size();
    }

    public byte[] takeData() throws InterruptedException {
        return clientReceiverVideoQueue.take();
    }

}
