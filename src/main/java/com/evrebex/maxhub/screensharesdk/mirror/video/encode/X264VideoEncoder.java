/*
 * Encodes video to H.264 in software. Frames drawn into an ImageReader surface arrive as RGBA
 * images on a private handler thread, are converted to I420 with libyuv, and are passed to the
 * native x264 encoder. A flag set by onDateUpdate throttles encoding, so at most one image is
 * encoded per update and the rest are dropped. setEncoderParameter pauses intake, replaces the
 * reader and reconfigures the native encoder; release pauses, closes the reader, stops the thread
 * and closes the encoder, while start, requestKeyFrame and resumeEncoding do nothing.
 */
package com.evrebex.maxhub.screensharesdk.mirror.video.encode;

import android.annotation.SuppressLint;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.evrebex.maxhub.screensharesdk.common.codec.Resolution;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;
import com.jokchen.x264.encoder.JniX264;
import com.wuwang.libyuv.YuvUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @description 使用 X264 进行视频编码
 */
public class X264VideoEncoder implements IVideoEncoder {
    private final static String TAG = "X264VideoEncoder";

    private ByteBuffer mRGBABuffer;
    private ByteBuffer mYuv420pBuffer;
    private Resolution mResolution;
    /**
     * Set while the reader is being replaced or released; while it is true, the image listener
     * returns without acquiring an image.
     */
    private AtomicBoolean mIsPause = new AtomicBoolean(false);
    public ImageReader mImageReader;

    private VideoEncodeListener mVideoEncodeListener;

    private Handler mHandler;
    HandlerThread mHandlerThread;

    private int mFps;
    private int mBitrate;
    /**
     * Starts true so the first image is encoded; it is cleared when an image is taken and set
     * again by onDateUpdate.
     */
    private AtomicBoolean mNeedEncodeData = new AtomicBoolean(true);
    // X264 提供的JNI工具类
    private JniX264 mJniX264;

    long rgba2yuv420StartTime = 0;
    long startEncodeH264Time = 0;

    /**
     * The handler thread and native encoder are created once per instance and live until release.
     */
    public X264VideoEncoder() {
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.setName("X264Encoder");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mJniX264 = new JniX264(new X264EncodeCallback(this));
        mJniX264.initX264Encode();
    }

    private void notifyEncodedData(byte[] pData, int nal) {
        mVideoEncodeListener.onEncodeVideoData(pData, nal, System.nanoTime() / 1000);
    }

    @Override
    public Surface getSurface() {
        // Every setEncoderParameter call creates a new reader, so callers must fetch the surface
        // again afterwards; returns null before the first call.
        return mImageReader != null ? mImageReader.getSurface() : null;
    }

    @Override
    public void onDateUpdate() {
        mNeedEncodeData.set(true);
    }

    @Override
    public void release() {
        RLog.d(TAG, "X264 encoder release");
        mIsPause.set(true);
        try {
            // Waits 100 ms after pausing so that an image already being encoded can finish before
            // the reader and native encoder are closed.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
        mHandlerThread.quitSafely();
        mJniX264.closeX264Encode();
    }

    @Override
    public void requestKeyFrame() {
        // do nothing
    }

    @Override
    public void resumeEncoding() {
        // do nothing
    }

    @SuppressLint("WrongConstant")
    /**
     * 设置编码器参数
     * 需要在休眠100ms之后，等待之前的编码器停止，再创建新的编码器
     */
    @Override
    public void setEncoderParameter(final Resolution resolution, final int mFps, final int mBps) {
        try {
            RLog.d(TAG, "setEncoderParameter");
            mIsPause.set(true);
            mResolution = resolution;
            this.mFps = mFps;
            mBitrate = mBps;
            Thread.sleep(100);
            if (mImageReader != null) {
                mImageReader.close();
                mImageReader = null;
            }
            // RGBA_8888 at the target size, with at most two images held at once, which matches
            // the RGBA-to-I420 conversion below.
            mImageReader = ImageReader.newInstance(mResolution.getWidth(), mResolution.getHeight(), PixelFormat.RGBA_8888, 2);
            // 注册编码的回调
            mImageReader.setOnImageAvailableListener(mImageReaderListener, mHandler);
            mJniX264.setParameter(mResolution.getWidth(), mResolution.getHeight(), mFps, mBps);
            mIsPause.set(false);
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            RLog.d(TAG, "setEncoderParameter,error msg: " + errorMsg);
            // Reporting the failure assumes a listener was set beforehand.
            mVideoEncodeListener.onPrepareEncoderFail(errorMsg);
        }
    }

    @Override
    public void setVideoEncodeListener(VideoEncodeListener encodeListener) {
        mVideoEncodeListener = encodeListener;
    }

    @Override
    public void start() {
        // do nothing
    }

    private ImageReader.OnImageAvailableListener mImageReaderListener = imageReader -> {
        if (mIsPause.get()) {
            return;
        }
        Image image = imageReader.acquireNextImage();
        if (image == null) {
            return;
        }
        // Images that arrive while no update is pending are acquired and closed at once, which
        // frees the reader's two slots.
        if (!mNeedEncodeData.get()) {
            image.close();
            return;
        }
        mNeedEncodeData.set(false);
        try {
            int width = image.getWidth();
            int height = image.getHeight();
            Image.Plane[] planes = image.getPlanes();
            // The row stride can exceed width*4 because of padding, so the whole plane is copied
            // and the stride is passed to the conversion.
            int rowStride = planes[0].getRowStride();
            ByteBuffer byteBuffer = planes[0].getBuffer();

            // After rewind, the buffer's remaining count equals its capacity, so it is reallocated
            // only when a larger plane arrives.
            if (mRGBABuffer == null || mRGBABuffer.remaining() < byteBuffer.remaining()) {
                mRGBABuffer = ByteBuffer.allocateDirect(byteBuffer.remaining());
                RLog.d(TAG, "RGBA ByteBuffer allocateDirect: ");
            }
            mRGBABuffer.put(byteBuffer);
            ((Buffer) mRGBABuffer).rewind();

            // I420 needs width*height*3/2 bytes (for example, 1,382,400 for 1280x720): a full-size
            // Y plane plus quarter-size U and V planes, hence a Y stride of width and U/V strides
            // of width/2.
            if (mYuv420pBuffer == null || mYuv420pBuffer.remaining() < width * height * 3 / 2) {
                mYuv420pBuffer = ByteBuffer.allocateDirect(width * height * 3 / 2);
                ((Buffer) mYuv420pBuffer).rewind();
                RLog.d(TAG, "Yuv420p ByteBuffer allocateDirect: ");
            }
            rgba2yuv420StartTime = System.currentTimeMillis();
            YuvUtils.RgbaToI420(16781376, mRGBABuffer, rowStride, mYuv420pBuffer, width, width / 2, width / 2, width, height);
            startEncodeH264Time = System.currentTimeMillis();
            // The timestamp passed to the native encoder is wall-clock milliseconds; exceptions
            // are logged, and the image is always closed in finally.
            mJniX264.encoderH264(mYuv420pBuffer, width * height * 3 / 2, System.currentTimeMillis());
        } catch (Exception e) {
            RLog.d(TAG, "error: " + e.getMessage());
        } finally {
            image.close();
        }
    };
}
