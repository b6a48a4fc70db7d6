/*
 * Decodes video on its own thread. It takes encoded frames from the sink transport's client-video
 * queue and decodes them with a MediaCodec created for the sink manager's mime type, rendering
 * directly to the given Surface. run() clears the stop flag and configures the codec; if the
 * surface is invalid or configuration fails, it sets stopped instead. It then installs a
 * frame-rendered listener, decodes frames until quit(), and finally releases the codec. Each frame
 * is queued with a zero timestamp, ready outputs are rendered, and any change in the codec's
 * output width or height is reported through the callback. setShowLoading() arms a countdown of
 * rendered frames, after which onMediaCodecValidCode() fires once.
 */
package com.vivo.castsdk.sink.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.vivo.castsdk.sdk.common.SystemProperties;
import com.vivo.castsdk.sink.CastSinkManager;
import com.vivo.castsdk.sink.ICastSinkInnerCallback;
import com.vivo.castsdk.sink.transport.CastSinkTransportManager;
import com.vivo.easy.logger.EasyLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

@Deprecated
public class H264Decoder extends Thread {

    private static final String TAG = "H264Decoder";
    private MediaCodec mCodec;
    private final AtomicBoolean stopped = new AtomicBoolean(false);
    private Surface mSurface;
    /**
     * Frames queued to the codec since start; unInit() resets it.
     */
    private int mCount;
    private int mWidth;
    private int mHeight;
    private ICastSinkInnerCallback mCallback;
    private static final int TIME_INTERNAL = 10000;
    /**
     * Rendered frames to wait through in full screen. Otherwise half of it is used: 6 / 2 = 3.
     */
    private static int LOADING_COVER_SURFACE_COUNT = 6;
    /**
     * Set by setShowLoading() and decremented by the listener on every rendered frame.
     */
    private int fullScreenCoverCount = 0;

    /**
     * Non-null while a listener is installed on the codec. It is cleared when the countdown fires,
     * so a later setShowLoading() can install a new one.
     */
    MediaCodec.OnFrameRenderedListener frameRenderedListener;

    public H264Decoder(Surface surface, int width, int height, ICastSinkInnerCallback callback) {
        mSurface = surface;
        mWidth = width;
        mHeight = height;
        mCallback = callback;
    }

    /**
     * Notifies the callback once, then polls every 10 ms until a frame arrives and decodes it. An
     * IllegalStateException drops that frame and the loop continues.
     */
    private void decode() {
        EasyLog.h(TAG, "decode");
        if (mCallback != null) {
            mCallback.onMediaCodecStart();
        }
        while (!stopped.get()) {
            byte[] buffer = CastSinkTransportManager.get().takeClientVideo();
            while (!stopped.get() && buffer == null) {
                buffer = CastSinkTransportManager.get().takeClientVideo();
                try {
                    sleep(10);
                } catch (InterruptedException e) {
                    EasyLog.d(TAG, "decode InterruptedException");
                }
            }

            if (buffer != null && !stopped.get()) {
                try {
                    onframe(buffer, 0, buffer.length);
                } catch (IllegalStateException e) {
                    EasyLog.d(TAG, "onframe IllegalStateException");
                }
            }
        }
    }

    /**
     * Catches and logs an IllegalStateException from the codec so the caller's loop keeps running.
     */
    private int dequeueOutputBuffer(MediaCodec.BufferInfo mInfo, long timeUs) {
        int index = 0;
        try {
            index = mCodec.dequeueOutputBuffer(mInfo, timeUs);
        } catch (IllegalStateException e) {
            EasyLog.d(TAG, "dequeueOutputBuffer: e " + e);
        }
        return index;
    }

    private void exit() {
        stopped.set(true);
        EasyLog.h(TAG, "exit");
    }

    /**
     * Reads the integer for the given format key from the codec's current output format, or
     * returns 0 if the codec throws IllegalStateException.
     */
    private int getOutputFormatWithOrHeiht(String type) {
        int tempW = 0;
        try {
            tempW = mCodec.getOutputFormat().getInteger(type);
        } catch (IllegalStateException e) {
            EasyLog.d(TAG, "getOutputFormatWithOrHeiht IllegalStateException");
        }
        return tempW;
    }


    /**
     * Creates the codec on first use and configures it with the stored size. For HEVC, when
     * getHardWare() returns 2, it also sets a no-reorder key. Every failure path logs a reason and
     * sets stopped, so decode()'s loop never runs and run() moves on to unInit().
     */
    private void init() {
        EasyLog.h(TAG, "initDecoder");
        try {
            if (mCodec == null) {
                mCodec = MediaCodec.createDecoderByType(CastSinkManager.get().getMimeType());
            }
            mCodec.stop();
        } catch (IOException e) {
            EasyLog.n(TAG, "initDecoder: createDecoderByType failed", e);
        }

        MediaFormat mFormat = MediaFormat.createVideoFormat(CastSinkManager.get().getMimeType(), mWidth, mHeight);

        String mimeType = CastSinkManager.get().getMimeType();
        if (SystemProperties.getHardWare() == 2 && MediaFormat.MIMETYPE_VIDEO_HEVC.equals(mimeType)) {
            mFormat.setInteger("setting-no-reorder-mode-params", 1);
        }
        mFormat.setInteger("allow-frame-drop", 2);

        // Remains the log text if configure or start throws. It is replaced when the surface
        // itself is invalid.
        String errorText = "mCodec isn't ready";
        if (mSurface.isValid()) {
            try {
                mCodec.configure(mFormat, mSurface, null, 0);
                mCodec.start();
                // Success returns early, skipping the log and the stop below.
                return;
            } catch (IllegalStateException e) {
                // ignore
            } catch (MediaCodec.CryptoException e) {
                // ignore
            }
        } else {
            errorText = "mSurface is not valid";
        }
        EasyLog.d(TAG, errorText);
        stopped.set(true);
    }

    /**
     * Returns true once the frame is queued, and false only when stop was requested before an
     * input buffer was obtained.
     */
    private boolean onframe(byte[] buf, int offset, int length) {
        if (stopped.get()) {
            return false;
        }

        // put to ByteBuffer
        int inputBufIndex = -1;
        // Retries with a 10 µs timeout until a buffer frees up or quit() is called.
        while (!stopped.get() && inputBufIndex < 0) {
            inputBufIndex = mCodec.dequeueInputBuffer(10);
        }
        if (inputBufIndex >= 0) {
            ByteBuffer inputBuf = mCodec.getInputBuffer(inputBufIndex);
            inputBuf.clear();
            inputBuf.put(buf, offset, length);

            final long ts = 0; // 假时间戳
            mCodec.queueInputBuffer(inputBufIndex, 0, length, ts, 0);

            mCount++;

            // after put the data to ByteBuffer ，it is ready to read the data。
            MediaCodec.BufferInfo myBufferInfo = new MediaCodec.BufferInfo();
            // Waits up to 500 µs for the first output. The drain below uses a zero timeout and
            // takes only what is already ready.
            int outputBufIndex = dequeueOutputBuffer(myBufferInfo, 500);
            // report a change of the decoder's output size
            int w = getOutputFormatWithOrHeiht(MediaFormat.KEY_WIDTH);
            int h = getOutputFormatWithOrHeiht(MediaFormat.KEY_HEIGHT);
            // Example: the stored size is 1280x720 and the codec now reports 1920x1080. The fields
            // are updated and onFrameSizeChanged(1920, 1080) fires once; without a callback the
            // fields are not updated.
            if (mWidth != w || mHeight != h) {
                if (null != mCallback) {
                    mWidth = w;
                    mHeight = h;
                    mCallback.onFrameSizeChanged(w, h);
                }
            }

            while (!stopped.get() && outputBufIndex >= 0) {
                // Passing true renders the buffer to the configured Surface, which is what
                // triggers onFrameRendered.
                mCodec.releaseOutputBuffer(outputBufIndex, true);
                outputBufIndex = dequeueOutputBuffer(myBufferInfo, 0);
            }
            return true;
        }
        return false;
    }

    /**
     * Installs at most one listener. It does nothing before the codec exists or while a listener
     * is still pending.
     */
    private void setOnFrameRenderedListener() {
        if (mCodec == null) {
            EasyLog.a("H264Decoder", "mCodec is null.");
            return;
        }

        if (frameRenderedListener != null) {
            EasyLog.a("H264Decoder", "frameRenderedListener is not null.");
            return;
        }

        frameRenderedListener = new MediaCodec.OnFrameRenderedListener() {
            @Override
            public void onFrameRendered(MediaCodec codec, long presentationTimeUs, long nanoTime) {
                EasyLog.c(TAG, "onFrameRendered presentationTimeUs:", presentationTimeUs, ", nanoTime:", nanoTime, "fullScreenCoverCount:", fullScreenCoverCount);
                // Example: setShowLoading(true) sets the count to 6, so renders one to six only
                // decrement it from 6 down to 0. The seventh render sees 0, fires
                // onMediaCodecValidCode() and removes the listener. With the count never set, the
                // first render fires.
                if (fullScreenCoverCount <= 0) {
                    mCallback.onMediaCodecValidCode();
                    frameRenderedListener = null;
                    mCodec.setOnFrameRenderedListener(null, null);
                }

                fullScreenCoverCount--;
            }
        };

        mCodec.setOnFrameRenderedListener(frameRenderedListener, null);
    }

    /**
     * Releases the codec and drops the surface reference, and also resets the frame count.
     */
    private void unInit() {
        EasyLog.a(TAG, "unInit");
        if (null != mCodec) {
            mCodec.release();
            EasyLog.a(TAG, "cwj mCodec.release()");
            mCodec = null;
        }
        mSurface = null;
        mCount = 0;
    }


    public void quit() {
        exit();
    }

    /**
     * The order matters: the listener needs the codec created by init(), and unInit() runs only
     * after decode() returns.
     */
    @Override
    public void run() {
        stopped.set(false);
        init();
        setOnFrameRenderedListener();
        decode();
        unInit();
    }

    /**
     * Arms the countdown, 6 rendered frames in full screen and 3 otherwise, then installs the
     * listener if none is pending. If one is pending, only the count changes.
     */
    public void setShowLoading(boolean isFullScreen) {
        fullScreenCoverCount = isFullScreen ? LOADING_COVER_SURFACE_COUNT : LOADING_COVER_SURFACE_COUNT / 2;
        EasyLog.c(TAG, "setShowLoading isFullScreen:", isFullScreen);
        setOnFrameRenderedListener();
    }
}
