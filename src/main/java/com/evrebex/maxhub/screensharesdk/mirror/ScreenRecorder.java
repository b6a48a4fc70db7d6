/*
 * Encoding thread for screen mirroring. The constructor builds a VideoEncoder over the
 * MediaProjection with the given size, frame rate and bitrate, and registers this class for
 * encoded output. run keeps calling recordScreenData until told to quit, idling while paused and
 * stopping after more than five consecutive failures. Each encoded frame returns through
 * onEncodeVideoData and goes to the mirror data sender, and can also be appended to a local file.
 * Other threads steer it through pause and restart, feedback-driven frame rate, resolution changes
 * and stopThreadAndWaitForRelease, using atomic flags.
 */
package com.evrebex.maxhub.screensharesdk.mirror;

import android.media.projection.MediaProjection;
import android.util.Log;

import com.evrebex.maxhub.mobile.protocol.ClientManager;
import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.common.codec.Resolution;
import com.evrebex.maxhub.screensharesdk.common.utils.FileUtils;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;
import com.evrebex.maxhub.screensharesdk.mirror.framecontrol.FrameControlStrategy;
import com.evrebex.maxhub.screensharesdk.mirror.framecontrol.VideoEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * mediaCodec编码线程
 */

class ScreenRecorder extends Thread implements VideoEncoder.OnVideoEncodeCallBack {
    private static final String TAG = "ScreenRecorder";

    private static final int MAX_RECORD_VIRTUAL_DISPLAY_ERROR_TIMES = 5;// recordVirtualDisplay 的调用重试次数

    /**
     * Checked by run on each pass; set by stopThreadAndWaitForRelease.
     */
    private volatile AtomicBoolean mIsQuit = new AtomicBoolean(false);

    private volatile AtomicBoolean mIsPause = new AtomicBoolean(false);

    private volatile AtomicBoolean mIsRecordVideo = new AtomicBoolean(false);

    /**
     * Base frame rate; buffer feedback divides it but never changes it.
     */
    private volatile int mFps;

    private volatile int mBitRate;

    //视频编码器
    private VideoEncoder mVideoEncoder;

    //录屏输出分辨率
    private Resolution mRecorderRes;

    //录制的视频存放路径
    private String mRecordVideoPath = "";

    /**
     * Count of consecutive recordScreenData failures, reset after each success.
     */
    private volatile int recordVirtualDisplayErrorTimes = 0;

    ScreenRecorder(MediaProjection mediaProjection, int width, int height, int fps, int bitRate) {
        mFps = fps;
        mBitRate = bitRate;
        //计算实际输出分辨率
        mRecorderRes = new Resolution(width, height);
        RLog.d(TAG, "acquireWidth " + width + " acquireHeight " + height + ", fps: " + fps + ", bitrate: " + bitRate);
        RLog.d(TAG, "actualWidth " + mRecorderRes.getWidth() + " actualHeight " + mRecorderRes.getHeight());
        mVideoEncoder = new VideoEncoder(mediaProjection);
        mVideoEncoder.setOnScreenCallBack(this);
        mVideoEncoder.init(mRecorderRes.getWidth(), mRecorderRes.getHeight(), mFps, mBitRate);
        mVideoEncoder.initSurfaceStrategy(mFps, new FrameControlStrategy());
        // Keeps the sender's frame rate in step with the encoder; setRecorderRes does the same.
        ClientManager.getInstance().getMirrorDataSender().setFps(mFps);
    }

    /**
     * 根据反馈的缓存数量调整帧率
     *
     * @param bufferCount 反馈信息的缓存数量
     */
    void onBufferCountFeedback(int bufferCount) {
        // Example with mFps 30: 8 or more buffers gives 3 fps, 5–7 gives 6, 2–4 gives 10, and
        // fewer than 2 restores 30. Integer division yields 0 at the top tier when mFps is under
        // 10.
        if (bufferCount >= 8) {
            mVideoEncoder.setFrameRate(mFps / 10);
        } else if (bufferCount >= 5) {
            mVideoEncoder.setFrameRate(mFps / 5);
        } else if (bufferCount >= 2) {
            mVideoEncoder.setFrameRate(mFps / 3);
        } else {
            mVideoEncoder.setFrameRate(mFps);
        }
    }

    /**
     * 对编码后的数据进行发送
     *
     * @param encodeData data
     * @param length     encodeData length
     * @param timeStamp  encodeData timestamp
     */
    @Override
    public void onEncodeVideoData(byte[] encodeData, int length, long timeStamp) {
        // The file write runs on the callback thread before sending, once per frame.
        if (mIsRecordVideo.get()) {
            // 录制原始数据
            recordVideo(encodeData, length, mRecordVideoPath);
        }
        ClientManager.getInstance().getMirrorDataSender().sendPackage(encodeData, length, timeStamp);
    }

    @Override
    public void onPrepareEncoderFail(String errorMsg) {
        // A setup failure releases the encoder and stops the whole mirror through the mirror
        // manager.
        RLog.e(TAG, "onPrepareEncoderFail errorMsg " + errorMsg);
        // 选择释放资源
        mVideoEncoder.release();
        //通知本地连接已经退出
        ScreenShare.getInstance().getScreenMirrorManager().stopMirror();
    }

    @Override
    public void run() {
        RLog.i(TAG, "recordVirtualDisplay start");
        while (!mIsQuit.get()) {
            // While paused it polls every 5 ms; an interrupt is only logged, so it does not end
            // the loop.
            if (mIsPause.get()) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    RLog.d(TAG, "Thread.sleep error: " + e.getMessage());
                }
                continue;
            }
            try {
                // Only consecutive failures count: the sixth in a row pushes the count past 5 and
                // leaves run.
                mVideoEncoder.recordScreenData();
                recordVirtualDisplayErrorTimes = 0;
            } catch (final Exception e) {
                RLog.e(TAG, "recordVirtualDisplay exception " + e.getLocalizedMessage());
                recordVirtualDisplayErrorTimes++;
                if (recordVirtualDisplayErrorTimes > MAX_RECORD_VIRTUAL_DISPLAY_ERROR_TIMES) {
                    break;
                }
            }
        }
        RLog.i(TAG, "recordVirtualDisplay end");
    }

    /**
     * 停止录屏线程并释放编码器
     */
    synchronized void stopThreadAndWaitForRelease() {
        RLog.d(TAG, "stopThreadAndWaitForRelease ");
        // run sees the flag on its next pass; this method releases the encoder without joining the
        // thread.
        mIsQuit.set(true);
        // 选择释放资源
        mVideoEncoder.release();

    }

    /**
     * 恢复录制
     */
    synchronized void resumeRecording() {
        mVideoEncoder.resumeRecording();
    }

    void sendKeyFrame() {
        mVideoEncoder.sendKeyFrame();
    }

    /**
     * 暂停encode
     */
    public synchronized void pauseEncode() {
        RLog.d(TAG, "pauseEncode");
        mIsPause.set(true);
    }

    /**
     * 重启encode
     */
    public synchronized void restartEncode() {
        RLog.d(TAG, "restartEncode");
        mIsPause.set(false);
    }

    /**
     * 获取暂停状态
     *
     * @return mIsPause
     */
    public synchronized boolean getIsPause() {
        return mIsPause.get();
    }

    /**
     * Opens the file in append mode and closes it for every frame, so the file is a plain
     * concatenation of encoded frames. IO errors are logged, not thrown, so sending goes on.
     */
    private void recordVideo(byte[] encodeData, int length, String path) {
        FileUtils.createOrExistsFile(path);
        File recordVideo = new File(path);
        FileOutputStream fileOutputStream = null;
        try {
            if (recordVideo.exists() || recordVideo.createNewFile()) {
                fileOutputStream = new FileOutputStream(recordVideo, true);
                fileOutputStream.write(encodeData, 0, length);
            } else {
                Log.i(TAG, "recordVideo: Create file failed-->" + recordVideo.getPath());
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to create/write fisle-->" + recordVideo.getName(), e);
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                Log.w(TAG, "Exception occured in close FileOutputStream-->" + fileOutputStream.hashCode(), e);
            }
        }
    }

    /**
     * Rebuilds the resolution, passes it to the encoder and installs a new frame-control strategy.
     * If there is no encoder, only the stored values and the sender's frame rate change.
     */
    public void setRecorderRes(int width, int height, int fps, int bitRate) {
        RLog.d(TAG, "setRecorderRes,width：" + width + ", height: " + height + ", fps: " + fps + ", bitrate: " + bitRate);
        mFps = fps;
        mBitRate = bitRate;
        //计算实际输出分辨率
        mRecorderRes = new Resolution(width, height);
        RLog.d(TAG, "acquireWidth " + width + " acquireHeight " + height);
        RLog.d(TAG, "actualWidth " + mRecorderRes.getWidth() + " actualHeight " + mRecorderRes.getHeight());
        if (mVideoEncoder != null) {
            mVideoEncoder.setRecorderRes(mRecorderRes.getWidth(), mRecorderRes.getHeight(), mFps, mBitRate);
            mVideoEncoder.initSurfaceStrategy(mFps, new FrameControlStrategy());
        } else {
            RLog.e(TAG, "VideoEncoder is null");
        }
        ClientManager.getInstance().getMirrorDataSender().setFps(mFps);
    }

    /**
     * 设置是否需要录制视频，默认情况下不会录屏
     *
     * @param isRecordVideo 是否录制
     */
    public void setIsRecordVideo(boolean isRecordVideo) {
        // Read on every encoded frame, so a change takes effect from the next frame.
        mIsRecordVideo.set(isRecordVideo);
    }

    /**
     * 设置录屏视频的路径
     */
    public void setRecordVideoPath(String recordVideoPath) {
        // Read on every frame, so a new path sends the following frames to the new file.
        mRecordVideoPath = recordVideoPath;
    }

    /**
     * 获取录屏分辨率，为空时默认取720p
     */
    public Resolution getRecorderRes() {
        // The fallback is width 720 and height 1280, in portrait order.
        if (mRecorderRes != null) {
            return mRecorderRes;
        } else {
            return new Resolution(720, 1280);
        }

    }

    private static final int LOW_DELAY_COUNT = 2;
    private static final int MEDIUM_DELAY_COUNT = 5;
    private static final int HIGH_DELAY_COUNT = 8;

}
