/*
 * Moves audio and video frames from producers to the sink channels through two ByteQueues, each
 * drained by its own background loop. initTransport starts both loops. release sets the shared
 * stopped flag, cancels the futures and empties the queues. Each loop blocks on its queue and
 * wraps the frame with CastNetworkManager.packetData when that stream is flagged ready. It then
 * writes the frame to SinkChannels.
 */
package com.vivo.castmodule;

import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.easy.logger.EasyLog;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class PcTransportManager {
    private static final String TAG = "PcTransportManager";
    private final ByteQueue videoQueue = new ByteQueue();
    private final ByteQueue audioQueue = new ByteQueue();
    private volatile Future videoFuture;
    private volatile Future audioFuture;
    /**
     * Checked by both loops on each pass; release sets it so they exit once the current take
     * returns.
     */
    private final AtomicBoolean stopped = new AtomicBoolean(false);
    private static abstract class InstanceHolder{
        private static final PcTransportManager instance = new PcTransportManager();
    }

    private PcTransportManager() {
    }

    public static PcTransportManager getInstance() {
        return InstanceHolder.instance;
    }

    public void clearAudioQueue() {
        audioQueue.clear();
    }

    public void clearVideoQueue() {
        videoQueue.clear();
    }

    /**
     * Synchronized with initTransport, so stopping and starting cannot interleave their handling
     * of the futures.
     */
    public synchronized void release() {
        EasyLog.info(TAG, "free");
        stopped.set(true);
        cancelFutures();
        clearVideoQueue();
        clearAudioQueue();
    }

    public synchronized void initTransport() {
        EasyLog.info(TAG, "init");
        stopped.set(false);
        // Futures still running from an earlier init are cancelled with interruption before new
        // ones are posted.
        cancelFutures();
        audioFuture = ThreadPoolUtils.postOnBackgroundThread(mSendAudioRunnable);
        videoFuture = ThreadPoolUtils.postOnBackgroundThread(mSendVideoRunnable);
    }

    public byte[] takeAudioData(){
        try {
            // Blocks until a frame is available. An interrupt, such as one from cancelFutures,
            // yields null instead of throwing.
            return (byte[]) audioQueue.take();
        } catch (InterruptedException e) {
            EasyLog.debug(TAG, "takeSendAudio: e " + e);
        }
        return null;
    }

    public byte[] takeVideoData(){
        try {
            return (byte[]) videoQueue.take();
        } catch (InterruptedException e) {}
        return null;
    }

    /**
     * The audio loop calls this after every take, including one that returned null.
     */
    public void releaseAudioFrame(){
        audioQueue.onFrameTaken();
    }

    private void cancelFutures() {
        // Only futures still running are cancelled and nulled; a finished future keeps its
        // reference.
        if (videoFuture != null && !videoFuture.isDone()) {
            videoFuture.cancel(true);
            videoFuture = null;
            EasyLog.info(TAG, "mVideoFuture cancel");
        }
        if (audioFuture != null && !audioFuture.isDone()) {
            audioFuture.cancel(true);
            audioFuture = null;
            EasyLog.info( TAG, "mAudioFuture cancel");
        }
    }

    public void offerVideoData(byte[] bytes){
        // Video frames enter through offerFrame, unlike audio, which uses add.
        videoQueue.offerFrame(bytes);
    }

    public void offerAudioData(byte[] bytes){
        audioQueue.add(bytes);
    }

    private final Runnable mSendVideoRunnable = new Runnable() {
        @Override
        public void run() {
            while(!stopped.get()){
                byte[] videoData = takeVideoData();
                // A null from an interrupted take is skipped, and the loop checks the stopped flag
                // again.
                if(videoData != null) {
                    // Type 1 marks video for packetData; when the stream is not ready, the raw
                    // bytes are written.
                    if (CastNetworkManager.getInstance().videoAssertReady) {
                        videoData = CastNetworkManager.getInstance().packetData(videoData, 1);
                    }
                    SinkChannels.writeVideo(videoData);
                }
            }
            EasyLog.info(TAG, "mSendVideoRunnable end");
        }
    };

    private final Runnable mSendAudioRunnable = new Runnable() {
        @Override
        public void run() {
            while(!stopped.get()){
                byte[] audioData = takeAudioData();
                // The frame is released right after the take and before sending, whether or not
                // data came back.
                releaseAudioFrame();
                if(audioData != null) {
                    // Type 2 marks audio for packetData.
                    if (CastNetworkManager.getInstance().audioAssertReady) {
                        audioData = CastNetworkManager.getInstance().packetData(audioData, 2);
                    }
                    SinkChannels.writeAudio(audioData);
                }
            }
            EasyLog.info(TAG, "mSendAudioRunnable end");
        }
    };

}
