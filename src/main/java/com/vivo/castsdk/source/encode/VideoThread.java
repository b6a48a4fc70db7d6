/*
 * Runs screen capture on a background pool thread and sends each encoded buffer to the PC
 * transport as video. startCapture posts this Runnable, and run gives sendVideoData to
 * ScreenCaptureManager.startCapture. When the encoder is already running, startCapture instead
 * resends the stored codec config and requests a key frame, which a decoder joining mid-stream
 * needs. stopScreen stops the manager and cancels the task; the Future field is the state these
 * calls share.
 */
package com.vivo.castsdk.source.encode;

import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.source.transport.ChannelHandler;
import com.vivo.castsdk.source.transport.PcTransportManager;
import com.vivo.easy.logger.EasyLog;

import java.util.concurrent.Future;

public class VideoThread implements Runnable {
    public static final String TAG = "VideoThread";
    private Future mVideoRecordFuture;

    private static void sendVideoData(byte[] data) {
        PcTransportManager.get().sendVideo(data);
    }

    public boolean isRecording() {
        return ScreenCaptureManager.getInstance().isEncoderRunning();
    }

    @Override
    public void run() {
        // Any exception from capture is logged and not rethrown, so the pool task always completes
        // normally.
        try {
            ScreenCaptureManager.getInstance().startCapture(
                VideoThread::sendVideoData
            );
        } catch (Exception e) {
            EasyLog.e(TAG, "streamScreen error: ", e);
        } finally {
            EasyLog.i(TAG, " finally ScreenCapture");
        }
        EasyLog.i(TAG, "mVideoRecordFuture end");
    }

    /**
     * Acts only when isRunning is true and the manager holds special data; otherwise nothing is
     * sent and no key frame is requested.
     */
    public void sendSPSAndPPS(boolean isRunning) {
        EasyLog.logValue(TAG, " isRunning:", isRunning);
        byte[] specialData = ScreenCaptureManager.getInstance().getSpecialData();
        if (isRunning && specialData != null) {
            // 编码器运行中时补发sps、pps并请求关键帧
            ChannelHandler.writeSPSAndPPS(specialData);
            ScreenCaptureManager.getInstance().requestKeyFrame();
        }
    }

    public void startCapture() {
        // The running state is read once, so the resend and the start decision both use the same
        // value.
        boolean isRunning = isRecording();
        sendSPSAndPPS(isRunning);
        if (!isRunning) {
            EasyLog.d(TAG, "startRecord");
            Future future = mVideoRecordFuture;
            // A stale task that is still pending or running is cancelled with interruption before
            // a new one is posted.
            if (future != null && !future.isDone()) {
                mVideoRecordFuture.cancel(true);
                mVideoRecordFuture = null;
                EasyLog.w(TAG, "startRecord mVideoRecordFuture cancel");
            }
            mVideoRecordFuture = ThreadPoolUtils.postOnBackgroundThread(this);
        }
    }

    public void stopScreen() {
        EasyLog.d(TAG, "stopScreen: in");
        // When the encoder is not running, nothing happens here, including cancelling the Future.
        if (isRecording()) {
            EasyLog.d(TAG, "stopScreen");
            ScreenCaptureManager.getInstance().stopScreen();
            Future future = mVideoRecordFuture;
            if (future != null && !future.isDone()) {
                mVideoRecordFuture.cancel(true);
                mVideoRecordFuture = null;
                EasyLog.w(TAG, "stopScreen mVideoRecordFuture cancel");
            }
        }
    }
}
