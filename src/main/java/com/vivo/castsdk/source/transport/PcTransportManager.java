/*
 * Decouples media producers from the network by buffering encoded video and audio frames in two
 * byte queues. Each queue is drained by its own background loop. sendVideo and sendAudio only
 * enqueue frames, and init posts both loops to the shared thread pool. Each loop takes a frame,
 * optionally wraps it through NetWorkManager, and hands it to ChannelHandler. free raises the
 * close flag, cancels both futures and empties the queues.
 */
package com.vivo.castsdk.source.transport;

import com.vivo.castmodule.ByteQueue;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.source.utils.NetWorkManager;
import com.vivo.easy.logger.EasyLog;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class PcTransportManager {
    private static final String TAG = "PcTransportManager";
    private final ByteQueue mSendVideoQueue = new ByteQueue();
    private final ByteQueue mSendAudioQueue = new ByteQueue();
    /**
     * Stop flag that both loops read before each take; init sets it to false and free sets it to
     * true.
     */
    private final AtomicBoolean mCloseJob = new AtomicBoolean(false);
    private volatile Future mVideoFuture;
    private volatile Future mAudioFuture;
    private final Runnable mSendVideoRunnable = new Runnable() {
        @Override
        public void run() {
            // take() blocks for a frame; an interrupt makes it return null, so the loop checks the
            // flag again.
            while (!mCloseJob.get()) {
                byte[] frameData = takeSendVideo();
                if (frameData != null) {
                    if (NetWorkManager.getInstance().isVideoAseert) {
                        // The second argument marks the stream type: 1 for video here, and 2 for
                        // audio in the audio loop.
                        frameData = NetWorkManager.getInstance().packetData(frameData, 1);
                    }
                    ChannelHandler.writeVideo(frameData);
                }
            }
            EasyLog.h(TAG, "mSendVideoRunnable end");
        }
    };

    /**
     * cancel(true) interrupts the loop's thread; a field is set to null only when its future had
     * not already finished.
     */
    private void cancelRunnable() {
        if (mVideoFuture != null && !mVideoFuture.isDone()) {
            mVideoFuture.cancel(true);
            mVideoFuture = null;
            EasyLog.h(TAG, "mVideoFuture cancel");
        }
        if (mAudioFuture != null && !mAudioFuture.isDone()) {
            mAudioFuture.cancel(true);
            mAudioFuture = null;
            EasyLog.h(TAG, "mAudioFuture cancel");
        }
    }

    private PcTransportManager() {
    }

    private static final class SingletonHolder {
        private static final PcTransportManager sPcTransportManager = new PcTransportManager();
    }

    public static PcTransportManager get() {
        return SingletonHolder.sPcTransportManager;
    }

    public void clearSendAudioCache() {
        mSendAudioQueue.clear();
    }

    public void clearSendVideoCache() {
        mSendVideoQueue.clear();
    }

    private final Runnable mSendAudioRunnable = new Runnable() {
        @Override
        public void run() {
            while (!mCloseJob.get()) {
                byte[] frameData = takeSendAudio();
                // Runs after every take, whether or not it returned a frame.
                tryDropAudio();
                if (frameData != null) {
                    if (NetWorkManager.getInstance().isAudioAssert) {
                        frameData = NetWorkManager.getInstance().packetData(frameData, 2);
                    }
                    ChannelHandler.writeAudio(frameData);
                }
            }
            EasyLog.h(TAG, "mSendAudioRunnable end");
        }
    };
    /**
     * The flag is set before cancelling, so an interrupted loop sees it and exits. The queues are
     * then cleared so stale frames are not sent after a later init.
     */
    public synchronized void free() {
        EasyLog.h(TAG, "free");
        mCloseJob.set(true);
        cancelRunnable();
        clearSendVideoCache();
        clearSendAudioCache();
    }

    /**
     * Synchronized with free so a start and a stop cannot interleave; futures still running are
     * cancelled before the new loops are posted.
     */
    public synchronized void init() {
        EasyLog.h(TAG, "init");
        mCloseJob.set(false);
        cancelRunnable();
        mAudioFuture = ThreadPoolUtils.postOnBackgroundThread(mSendAudioRunnable);
        mVideoFuture = ThreadPoolUtils.postOnBackgroundThread(mSendVideoRunnable);
    }

    public void sendAudio(byte[] chunk) {
        mSendAudioQueue.add(chunk);
    }

    public void sendVideo(byte[] chunk) {
        mSendVideoQueue.offerFrame(chunk);
    }

    public byte[] takeSendAudio() {
        try {
            return mSendAudioQueue.take();
        } catch (InterruptedException e) {
            EasyLog.d(TAG, "takeSendAudio: e " + e);
            return null;
        }
    }

    public byte[] takeSendVideo() {
        try {
            return mSendVideoQueue.take();
        } catch (InterruptedException e) {
            return null;
        }
    }

    public void tryDropAudio() {
        mSendAudioQueue.onFrameTaken();
    }

    public void tryRequestKey() {
        mSendVideoQueue.tryRequestKey();
    }
}
