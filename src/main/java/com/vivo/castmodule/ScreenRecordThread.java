/*
 * Drives screen capture as a background task. startRecording submits this runnable to the thread
 * pool, and its run() opens a capture session that feeds each frame into the transport's video
 * queue. stopRecording ends the capture and cancels the pending future. The shared
 * ScreenCaptureManager's streaming flag is the only running-state test, and several alias methods
 * simply forward to start, stop or that test.
 */
package com.vivo.castmodule;

import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.easy.logger.EasyLog;

import java.util.concurrent.Future;

public class ScreenRecordThread implements Runnable {
    private static final String TAG = "VideoThread";
    private Future recordFuture;

    public boolean isRecording() {
        return ScreenCaptureManager.getInstance().isScreenStreaming();
    }

    public void stopRecording() {
        EasyLog.debug(TAG, "stopScreen: in");
        if (isRecording()) {
            EasyLog.debug(TAG, "stopScreen");
            ScreenCaptureManager.getInstance().stopScreenCapture();
            Future future = this.recordFuture;
            // Capture is stopped before the future is cancelled, and cancel(true) interrupts the
            // worker if it is still running; nothing happens at all when capture is not streaming.
            if (future != null && !future.isDone()) {
                this.recordFuture.cancel(true);
                this.recordFuture = null;
                EasyLog.warn(TAG, "stopScreen mVideoRecordFuture cancel");
            }
        }
    }

    public void stopEncoder() {
        stopRecording();
    }

    public void release() {
        stopRecording();
    }

    @Override
    public void run() {
        try {
            // Each captured frame is handed on to the video data queue
            ScreenCaptureManager.getInstance().startSession(bs -> pushFrame(bs));
        } catch (Exception e) {
            EasyLog.error(TAG, "streamScreen error: ", e);
        } finally {
            EasyLog.info(TAG, " finally ScreenCapture");
        }
        EasyLog.info(TAG, "mVideoRecordFuture end");
    }

    private static void pushFrame(byte[] bs) {
        PcTransportManager.getInstance().offerVideoData(bs);
    }

    public void startRecording() {
        boolean isRunning = isRecording();
        // When a session is already streaming, its stored session bytes are resent to the sink
        // instead of starting a second capture.
        handleRecordingState(isRunning);
        if (!isRunning) {
            EasyLog.debug(TAG, "startRecord");
            Future future = this.recordFuture;
            // Any unfinished earlier future is cancelled, so at most one submitted run of this
            // task is tracked.
            if (future != null && !future.isDone()) {
                this.recordFuture.cancel(true);
                this.recordFuture = null;
                EasyLog.warn(TAG, "startRecord mVideoRecordFuture cancel");
            }
            this.recordFuture = ThreadPoolUtils.postOnBackgroundThread(this);
        }
    }

    public void startEncoder() {
        startRecording();
    }

    public boolean isEncoderActive() {
        return isRecording();
    }

    public boolean isInitialized() {
        return isRecording();
    }

    public void initialize() {
        startRecording();
    }

    public boolean isReady() {
        return isRecording();
    }

    public void prepare() {
        startRecording();
    }

    public void handleRecordingState(boolean isRunning) {
        EasyLog.info(TAG, " isRunning:", Boolean.valueOf(isRunning));
        byte[] spsppsInfo = ScreenCaptureManager.getInstance().getSessionBytes();
        // Acts only when capture is running and session bytes exist; otherwise it just logs.
        if (isRunning && spsppsInfo != null) {
            SinkChannels.writeSpsPps(spsppsInfo);
            ScreenCaptureManager.getInstance().pauseScreen();
        }
    }
}
