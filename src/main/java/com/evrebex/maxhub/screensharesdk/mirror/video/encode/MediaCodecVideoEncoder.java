/*
 * Encodes video to H.264 with the platform MediaCodec in asynchronous mode. Frames enter through
 * an input Surface, and encoded buffers come back through a callback that runs on a dedicated
 * handler thread. setEncoderParameter configures the codec (or resets and reconfigures it) and
 * creates that thread; getSurface then hands out the input surface and start begins encoding, so
 * calls go in that order before release. Each output buffer is copied into a reused byte array and
 * passed to the listener with its presentation time, and the output path requests a key frame when
 * none has been seen for too long.
 */
package com.evrebex.maxhub.screensharesdk.mirror.video.encode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.common.codec.Resolution;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;
import com.evrebex.maxhub.screensharesdk.common.utils.SystemUtil;
import com.evrebex.maxhub.screensharesdk.config.ScreenRequest;
import com.evrebex.maxhub.screensharesdk.mirror.MirrorHelper;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * @description 使用 MediaCodec 进行视频编码
 */
public class MediaCodecVideoEncoder implements IVideoEncoder {
    private final static String TAG = "MediaCodecVideoEncoder";

    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;    // H.264 Advanced Video Coding
    /**
     * Also the base of the key-frame watchdog: if no key frame is seen for more than twice this
     * many seconds, one is requested.
     */
    private static final int I_FRAME_INTERVAL = 10;  // 关键帧间隔，单位秒
    private Resolution mResolution;
    private MediaCodec mMediaCodec;
    private Handler mEnCodeHandler;
    private HandlerThread mEncodeThread;
    private int mFps;
    private int mBitrate;
    /**
     * Whole seconds of the last key frame seen or forced; 0 means none since start(), which keeps
     * the watchdog off. It is volatile because start() writes it on the caller's thread while the
     * callback thread reads it.
     */
    private volatile long mLastRequestKeyFrameTime = 0;
    private long mLastPresentationTimeUs = 0;

    /**
     * Copy target sized in setEncoderParameter and reused for every frame, so a listener must
     * consume the data before the next output callback.
     */
    private byte[] mOutData;

    private VideoEncodeListener mVideoEncodeListener;
    /**
     * Debug counter of delivered output buffers, used as the key into MirrorHelper.sEncodeTimeMap.
     */
    public static int sCount = 0;

    private MediaCodec.Callback mCodecCallback = new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
            RLog.d(TAG, "onInputBufferAvailable " + System.currentTimeMillis());
        }

        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
            if (codec != null) {
                try {
                    // Empty buffers are only logged, but every buffer is still handed back to the
                    // codec below, since output buffers that are not released leave the encoder
                    // with none to fill.
                    if (info.size > 0) {
                        encodeToVideoTrack(index, codec, info);
                    } else {
                        RLog.e(TAG, "BufferInfo size is less than 0, info size: " + info.size);
                    }
                    codec.releaseOutputBuffer(index, info.presentationTimeUs);
                } catch (Exception e) {
                    RLog.e(TAG, "onOutputBufferAvailable release error: " + e.getMessage());
                }
            }
        }

        @Override
        public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
            RLog.e(TAG, "onError: " + e.getMessage());
        }

        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
            RLog.d(TAG, "onOutputFormatChanged");
        }
    };

    @Override
    public void onDateUpdate() {
    }

    /**
     * 使用回调的方式获取到编码后的数据
     */
    private synchronized void encodeToVideoTrack(int index, MediaCodec codec, MediaCodec.BufferInfo info) {
        // Copies the encoded bytes into mOutData starting at index info.offset and hands the array
        // to the listener before the flag checks, so codec-config (SPS/PPS) buffers are delivered
        // too.
        ByteBuffer codecData = codec.getOutputBuffer(index);
        codecData.get(mOutData, info.offset, info.size); // 将数据从MediaCodec的输出缓冲区中读取出来
        if (mVideoEncodeListener != null) {
            // A timestamp that does not increase is only logged; the frame is still delivered.
            if (info.presentationTimeUs <= mLastPresentationTimeUs) {
                RLog.d(TAG, "encodeToVideoTrack: info.presentationTimeUs < mLastPresentationTimeUs");
            }
            mLastPresentationTimeUs = info.presentationTimeUs;
            mVideoEncodeListener.onEncodeVideoData(mOutData, info.size, mLastPresentationTimeUs);
        }

        // Flags are compared with ==, so this branch and the key-frame branch match only when that
        // flag is the only one set.
        if (info.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
            // 如果是sps pps数据就不要了
            codecData = null;
            info.size = 0;
            RLog.i(TAG, "encodeToVideoTrack,this is a SPS or PPS");
            RLog.i(TAG, "encode success: " + info.size);
        }
        if (info.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
            mLastRequestKeyFrameTime = System.nanoTime() / 1000000000;
            RLog.i(TAG, "encodeToVideoTrack,this is a key frame");
        }
        // Watchdog example: a key frame at 100 s and a current time of 121 s give 21 > 20, so a
        // sync frame is requested and the stamp moves to 121, which keeps later requests at least
        // 20 s apart.
        long currentTime = System.nanoTime() / 1000000000;
        if (mLastRequestKeyFrameTime != 0 && currentTime - mLastRequestKeyFrameTime > I_FRAME_INTERVAL * 2) {
            mLastRequestKeyFrameTime = System.nanoTime() / 1000000000;
            requestKeyFrame();
        }

        if (null != codecData) {
            // adjust buffer to match with what we gonna send
            if (ScreenShare.getInstance().getDebug()) {
                sCount++;
                if (ScreenShare.getInstance().getConfig().getFpsControlType() == ScreenRequest.FpsControlType.OPENGL_CONTROL) {
                    Long time = (Long) MirrorHelper.sEncodeTimeMap.get(sCount);
                    if (time != null) {
                        MirrorHelper.sTotalEncodeDelay.set(MirrorHelper.sTotalEncodeDelay.get() + (System.currentTimeMillis() - time));
                    }
                }
            }
            ((Buffer) codecData).position(info.offset);
            ((Buffer) codecData).limit(info.offset + info.size);
        }
    }

    @Override
    public Surface getSurface() {
        // Each call creates a new input surface, which MediaCodec allows only after configure and
        // before start; returns null until setEncoderParameter has created a codec.
        return mMediaCodec != null ? mMediaCodec.createInputSurface() : null;
    }

    @Override
    public void release() {
        RLog.d(TAG, "MediaCodec encoder release");
        // An IllegalStateException from stop or release is logged, and the remaining cleanup steps
        // are skipped.
        try {
            mMediaCodec.stop();
            mMediaCodec.release();
            mMediaCodec = null;
            mOutData = null;
            if (mEncodeThread != null) {
                mEncodeThread.quitSafely();
            }
            mEncodeThread = null;
            mEnCodeHandler = null;
        } catch (IllegalStateException e) {
            RLog.e(TAG, "stop mediacodec error: " + e);
        }
    }

    /**
     * 请求产生关键帧
     * <p>
     * 通过设置同步帧请求参数产生关键帧
     */
    @Override
    public void requestKeyFrame() {
        RLog.i(TAG, "onSendKeyFrame:");
        Bundle params = new Bundle();
        // A value of 0 for the sync-frame parameter asks the running encoder for a key frame;
        // outside the executing state setParameters throws, and the error is only logged.
        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        try {
            if (mMediaCodec != null) {
                mMediaCodec.setParameters(params);
            }
        } catch (IllegalStateException e) {
            RLog.d(TAG, "requestKeyFrame,error: " + e.getMessage());
        }
    }

    /**
     * 恢复编码
     */
    @Override
    public void resumeEncoding() {
        if (mMediaCodec != null) {
            try {
                // Flush drops all queued input and pending output buffers; a failure is only
                // logged.
                mMediaCodec.flush();
            } catch (IllegalStateException e) {
                RLog.e(TAG, "media codec flush error", e);
            }
        }
    }

    @Override
    public void setEncoderParameter(Resolution resolution, int fps, int bps) {
        try {
            if (mMediaCodec != null) {
                // Reset returns an existing codec to the uninitialized state so it can be
                // configured again; the codec object, thread and handler are reused.
                mMediaCodec.reset();
            }
            mResolution = resolution;
            mFps = fps;
            mBitrate = bps;

            final int mWidth = resolution.getWidth();
            final int mHeight = resolution.getHeight();
            // Sized as one uncompressed YUV 4:2:0 frame; for example, 1920x1080 gives 3,110,400
            // bytes.
            mOutData = new byte[(int) (mWidth * mHeight * 1.5)];

            RLog.i(TAG, "prepareEncoder: " + mWidth + ", " + mHeight + ", " + SystemUtil.getRealWidth() + ", " + SystemUtil.getRealHeight());
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
            // COLOR_FormatSurface means frames come from the Surface returned by getSurface rather
            // than from input buffers, which is why onInputBufferAvailable only logs.
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFps);
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);

            if (mMediaCodec == null) {
                mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            }
            mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            if (mEncodeThread == null) {
                mEncodeThread = new HandlerThread("encode");
                mEncodeThread.start();
            }
            if (mEnCodeHandler == null) {
                mEnCodeHandler = new Handler(mEncodeThread.getLooper());
            }
            // Registering the callback with the encode thread's handler puts all output handling,
            // including encodeToVideoTrack, on that thread.
            mMediaCodec.setCallback(mCodecCallback, mEnCodeHandler);
        } catch (Exception e) {
            // Any setup failure is reported through onPrepareEncoderFail with the exception
            // message, which may be null.
            String errorMsg = e.getMessage();
            RLog.d(TAG, "setEncoderParameter error," + "error msg = " + errorMsg);
            if (mVideoEncodeListener != null) {
                mVideoEncodeListener.onPrepareEncoderFail(errorMsg);
            }
        }
    }

    @Override
    public void setVideoEncodeListener(VideoEncodeListener encodeListener) {
        mVideoEncodeListener = encodeListener;
    }

    @Override
    public void start() {
        // Clearing the stamp turns the key-frame watchdog off until the first key frame of this
        // run arrives; this needs a prior successful setEncoderParameter, since mMediaCodec is
        // used without a null check.
        mLastRequestKeyFrameTime = 0;
        mMediaCodec.start();
    }
}
