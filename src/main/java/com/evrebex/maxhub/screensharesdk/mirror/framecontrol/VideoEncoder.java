/*
 * Encodes a MediaProjection screen capture to H.264 with a surface-input MediaCodec and hands each
 * output buffer to a callback. The constructor starts a handler thread, and init configures the
 * codec and its input surface. initSurfaceStrategy then lets a strategy build the virtual display
 * and starts the codec. recordScreenData is called repeatedly to drive the strategy, which calls
 * back into recordVirtualDisplay to drain output. setRecorderRes tears down the strategy and
 * reconfigures the codec at a new size, after which initSurfaceStrategy must run again. release
 * frees the codec, display, surface and handler thread.
 */
package com.evrebex.maxhub.screensharesdk.mirror.framecontrol;

import android.annotation.SuppressLint;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.evrebex.maxhub.screensharesdk.common.utils.RLog;
import com.evrebex.maxhub.screensharesdk.common.utils.SystemUtil;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoEncoder {

    private static final String TAG = "VideoEncoder";
    private static final String MIME_TYPE = "video/avc";
    /**
     * Seconds between key frames, the unit KEY_I_FRAME_INTERVAL uses.
     */
    private static final int IFRAME_INTERVAL = 10;
    /**
     * Each drain call waits at most 10 ms for an output buffer.
     */
    private static final int TIMEOUT_US = 10000;
    private int mDataSize;
    private volatile int mFps;
    private volatile int mBitRate;
    private VirtualDisplay mVirtualDisplay;
    private Surface mSurface;
    private MediaCodec mMediaCodec;
    /**
     * One reused copy buffer; each encoded buffer is copied into it before the callback, so
     * callers must copy the data if they keep it.
     */
    private byte[] mOutData;
    private int mEncoderWidth;
    private int mEncoderHeight;
    private OnVideoEncodeCallBack mOnScreenCallBack;
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    /**
     * Only lets the first non-config frame be logged once.
     */
    private AtomicBoolean mIsFirst = new AtomicBoolean(true);
    private volatile MediaProjection mMediaProjection;
    private IEncoderStrategy mEncoderStrategy;
    private Handler mHandler;
    /**
     * Its looper backs mHandler, which only the direct createVirtualDisplay overload passes for
     * display callbacks; releaseMediaCodec quits it.
     */
    HandlerThread mHandlerThread;

    public VideoEncoder(MediaProjection mediaProjection) {
        mMediaProjection = mediaProjection;
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.setName(TAG);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }


    /**
     * Copies the bytes into mOutData and reports them before the flags are checked, so
     * codec-config buffers (SPS/PPS) reach the callback too.
     */
    private void encodeToVideoTrack(int index) {
        ByteBuffer encodeData;
        encodeData = mMediaCodec.getOutputBuffer(index);

        mDataSize = mBufferInfo.size;
        encodeData.get(mOutData, 0, mDataSize);
        onEncodeVideoData();

        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            encodeData = null;
            mBufferInfo.size = 0;
            RLog.i(TAG, "get sps & pps success");
        }

        if (encodeData != null) {
            encodeData.position(mBufferInfo.offset);
            encodeData.limit(mBufferInfo.offset + mBufferInfo.size);

            if (mIsFirst.get()) {
                mIsFirst.set(false);
                RLog.i(TAG, "encode success: " + mDataSize);
            }
        }
    }

    private void onEncodeVideoData() {
        if (mOnScreenCallBack != null) {
            // Timestamp is taken in microseconds at delivery time, not the codec's own
            // presentation time.
            long pts = System.nanoTime() / 1000;
            mOnScreenCallBack.onEncodeVideoData(mOutData, mDataSize, pts);
        }
    }

    private void onPrepareEncoderFail(String msg) {
        if (mOnScreenCallBack != null) {
            mOnScreenCallBack.onPrepareEncoderFail(msg);
        }
    }


    /**
     * Reuses an existing codec, which must be uninitialized (new or after reset) for configure to
     * succeed; createInputSurface must follow configure and come before start.
     */
    private void prepareEncoder(int width, int height) throws Exception {
        RLog.i(TAG, "prepareEncoder: " + width + ", " + height + ", " + SystemUtil.getRecentScreenWidth() + ", " + SystemUtil.getRecentScreenHeight());
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        // COLOR_FormatSurface means frames arrive only through the input surface, never through
        // queued input buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        if (mMediaCodec == null) {
            mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        }
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mSurface = mMediaCodec.createInputSurface();
        mEncoderWidth = width;
        mEncoderHeight = height;
    }

    /**
     * Frees the codec first, then the display, then the input surface, then the handler thread.
     */
    private void releaseMediaCodec() {
        if (mMediaCodec != null) {
            tryToStopMediacodec();
        }

        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }

        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }

        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }

    }


    /**
     * If stop throws, release is skipped and mMediaCodec stays non-null.
     */
    private void tryToStopMediacodec() {
        try {
            mMediaCodec.stop();
            mMediaCodec.release();
            mMediaCodec = null;
        } catch (IllegalStateException e) {
            RLog.e(TAG, "stop mediacodec error: " + e);
        }
    }


    /**
     * Mirrors the screen straight into the codec input surface with no GL pacing; display
     * callbacks go to mHandler.
     */
    void createVirtualDisplay(int width, int height) {
        if (mMediaProjection == null) {
            RLog.d(TAG, "createVirtualDisplay fail,mMediaProjection == null");
            return;
        }
        mVirtualDisplay = mMediaProjection.createVirtualDisplay(TAG, width, height, SystemUtil.getDeviceDpi(),
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mSurface, null, mHandler);
    }

    int getEncoderHeight() {
        return mEncoderHeight;
    }

    int getEncoderWidth() {
        return mEncoderWidth;
    }

    Surface getInputSurface() {
        return mSurface;
    }

    public void init(int width, int height, int fps, int bitRate) {
        this.mFps = fps;
        this.mBitRate = bitRate;
        // Sized from the frame, e.g. 1280x720 gives 1280 * 720 * 1.5 = 1382400 bytes.
        mOutData = new byte[(int) (width * height * 1.5)];

        try {
            prepareEncoder(width, height);
        } catch (Exception e) {
            // 初始化编码器失败
            onPrepareEncoderFail(e.toString());
            RLog.e(TAG, "init encoder error: " + width + ", " + height + e);
        }
    }

    /**
     * Needs a successful init: the strategy reads the size and input surface set by
     * prepareEncoder, and start needs a non-null codec. The codec starts only after the display
     * and frame rate are in place.
     */
    public void initSurfaceStrategy(int initFrameRate, IEncoderStrategy canvasView) {
        mEncoderStrategy = canvasView;
        mEncoderStrategy.initVirtualDisplay(this);
        mEncoderStrategy.setFrameRate(initFrameRate);
        mMediaCodec.start();
    }

    public void recordScreenData() {
        if (mEncoderStrategy != null) {
            mEncoderStrategy.recordVirtualDisplay();
        }
    }

    /**
     * Drains at most one output buffer per call. A null codec leaves index at -1, the value of
     * INFO_TRY_AGAIN_LATER, so it sleeps 10 ms like an empty poll. Other negative codes, such as a
     * format change, are skipped.
     */
    @SuppressLint("WrongConstant")
    void recordVirtualDisplay() {
        int index = -1;
        if (mMediaCodec != null) {
            index = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
        }
        if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (index >= 0) {
            encodeToVideoTrack(index);
            if (mMediaCodec != null) {
                try {
                    // Hands the buffer back so the codec can reuse it; false because the output is
                    // not rendered to a surface.
                    mMediaCodec.releaseOutputBuffer(index, false);
                } catch (Exception e) {
                    RLog.e(TAG, "release error");
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Releases the strategy's GL render before the codec and the input surface it draws onto.
     */
    public void release() {
        if (mEncoderStrategy != null) {
            mEncoderStrategy.release();
        }
        releaseMediaCodec();
    }

    /**
     * flush drops pending buffers and throws IllegalStateException if the codec is not running.
     */
    public void resumeRecording() {
        try {
            mMediaCodec.flush();
        } catch (IllegalStateException e) {
            // flush 有可能抛出异常，需要 catch
            RLog.e(TAG, "media codec flush error", e);
            e.printStackTrace();
        }
    }

    /**
     * Asks the running codec for a sync frame soon; MediaCodec expects 0 as the value for this
     * key.
     */
    public void sendKeyFrame() {
        RLog.i(TAG, "onSendKeyFrame:");
        Bundle b = new Bundle();
        b.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0x00);
        mMediaCodec.setParameters(b);
    }

    /**
     * Needs a strategy from initSurfaceStrategy; between setRecorderRes and the next
     * initSurfaceStrategy the field is null.
     */
    public void setFrameRate(int rate) {
        mEncoderStrategy.setFrameRate(rate);
    }

    public void setOnScreenCallBack(OnVideoEncodeCallBack onScreenCallBack) {
        mOnScreenCallBack = onScreenCallBack;
    }


    /**
     * Keeps the codec instance and the virtual display. reset returns the codec to uninitialized
     * so prepareEncoder can configure it again. The old input surface is freed because
     * createInputSurface makes a new one. The caller must then call initSurfaceStrategy to rebuild
     * the render and restart the codec.
     */
    public void setRecorderRes(int width, int height, int frameRate, int bitRate) {
        RLog.d(TAG, "setRecorderRes,width：" + width + ", height: " + height);
        mFps = frameRate;
        mBitRate = bitRate;
        if (mEncoderStrategy != null) {
            mEncoderStrategy.release();
            mEncoderStrategy = null;
        }
        if (mMediaCodec != null) {
            //reset 状态进入 uninitialized 状态
            mMediaCodec.reset();
        }

        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        mOutData = new byte[(int) (width * height * 1.5)];

        try {
            prepareEncoder(width, height);
        } catch (Exception e) {
            // 初始化编码器失败
            onPrepareEncoderFail(e.toString());
            RLog.e(TAG, "init encoder error: " + width + ", " + height + e);
        }
    }

    /**
     * Binds the display to the render's decode surface, so frames reach the encoder only through
     * the GL stage; a later call reuses the same display at the new size.
     */
    void createVirtualDisplay(GlVideoRender videoRender, int width, int height) {

        if (mMediaProjection == null) {
            RLog.d(TAG, "createVirtualDisplay fail,mMediaProjection == null");
            return;
        }
        if (mVirtualDisplay == null) {
            // 第一次创建
            mVirtualDisplay = mMediaProjection.createVirtualDisplay("screen",
                    width, height, SystemUtil.getDeviceDpi(),
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, videoRender.getDecodeSurface(), null, null);
            RLog.d(TAG, "createVirtualDisplay, VirtualDisplayID:" + mVirtualDisplay.getDisplay().getDisplayId());

        } else {
            //复用已有的 virtual Display ，改变分辨率
            RLog.d(TAG, "Use exist displayID, VirtualDisplayID:" + mVirtualDisplay.getDisplay().getDisplayId());
            mVirtualDisplay.setSurface(videoRender.getDecodeSurface()); //重新绑定新的Surface,否则新创建的GlVideoRender无法取到画面
            mVirtualDisplay.resize(width, height, SystemUtil.getDeviceDpi());  //重新改变分辨率  可以不需要重新创建VirtualDisplay
        }
    }

    public interface OnVideoEncodeCallBack {
        void onEncodeVideoData(byte[] data, int length, long time);

        void onPrepareEncoderFail(String msg);
    }
}
