/*
 * Decodes the video stream received from the sender with a MediaCodec that renders straight to a
 * Surface, and gathers per-frame timing for analysis. The constructor creates, configures and
 * starts the codec. start() then runs two background tasks: one takes frames from the transport
 * and queues them as input, and the other dequeues output and renders it. The two tasks share
 * mCodec, the stopped flag and mPtsMap, which carries a timing packet from input through output
 * dequeue to render time. A rendered-frame countdown, with a 20 second fallback on the main
 * thread, decides when onMediaCodecValidCode is reported while a loading cover is shown.
 */
package com.vivo.castsdk.sink.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;

import com.vivo.castsdk.common.AnalyzeUtils;
import com.vivo.castsdk.common.IReportKeyNodeLogCallBack;
import com.vivo.castsdk.common.ReportKeyNodeLogCallBackManager;
import com.vivo.castsdk.common.VideoUtil;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.castsdk.sdk.common.SystemProperties;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.castsdk.sink.CastSinkManager;
import com.vivo.castsdk.sink.ICastSinkInnerCallback;
import com.vivo.castsdk.sink.transport.CastSinkTransportManager;
import com.vivo.castsdk.sink.utils.FrameUtils;
import com.vivo.castsdk.sink.utils.MediaCodecUtils;
import com.vivo.easy.logger.EasyLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoDecoder {

    private static final String TAG = "VideoDecoder";
    /**
     * A negative timeout makes dequeueInputBuffer and dequeueOutputBuffer wait indefinitely, so
     * both loops block until the codec has a buffer.
     */
    private static final int K_TIME_OUT_US = -1;
    private MediaCodec mCodec;
    private Surface mSurface;
    public int mWidth;
    public int mHeight;
    private MediaFormat mediaFormat;
    private volatile Future decodeFuture;
    private volatile Future outputFuture;
    /**
     * Presentation time in microseconds taken from the wall clock; it is only moved forward when
     * at least 8 ms have passed, so frames queued closer together share one value.
     */
    private long mPts;
    /**
     * True from the start of decode() until the first key frame arrives; while true, every non-key
     * frame is dropped.
     */
    private volatile boolean mDecodeStarted;
    private ICastSinkInnerCallback mCallback;
    /**
     * Ends both the input and the output loop; start() will not launch tasks while it is set.
     */
    private final AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * Set only by stopVideoDecoder so that runDecoder keeps the codec for a later
     * startVideoDecoder instead of releasing it.
     */
    private final AtomicBoolean stopDecoder = new AtomicBoolean(false);
    /**
     * Rendered frames still to pass before the counting render listener reports the codec as
     * valid; it keeps being decremented and can go negative.
     */
    private AtomicInteger fullScreenCoverCount = new AtomicInteger(0);
    // fullScreenCoverCount
    private static int LOADING_COVER_SURFACE_COUNT = 6;
    /**
     * ms
     */
    private static final long LOADING_TIMEOUT = 20 * 1000;
    private static final int MSG_LOADING_TIMEOUT_CODE = 11;
    /**
     * Timing packets keyed by presentation time in microseconds; the sorted keys let
     * pollFirstEntry evict the oldest entry.
     */
    private final ConcurrentSkipListMap<Long, PtsPacket> mPtsMap = new ConcurrentSkipListMap<>();

    /**
     * Runs on the main looper; the delayed timeout message reports the codec as valid even when
     * the countdown never reaches zero.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOADING_TIMEOUT_CODE:
                    if (mCallback != null) {
                        EasyLog.h(TAG, "MSG_LOADING_TIMEOUT_CODE");
                        mCallback.onMediaCodecValidCode();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The counting listener while a countdown is running; set back to null when it finishes, which
     * lets setOnFrameRenderedListener install a new one.
     */
    MediaCodec.OnFrameRenderedListener frameRenderedListener;

    /**
     * If init() finds no valid surface it sets stopped, so a later start() returns at once until
     * startVideoDecoder reconfigures the codec.
     */
    public VideoDecoder(Surface surface, int w, int h, ICastSinkInnerCallback callback) {
        mSurface = surface;
        this.mWidth = w;
        this.mHeight = h;
        this.mCallback = callback;
        init();
        setOnFrameRenderedListener();
        if (mCallback != null) {
            mCallback.onFrameSizeChanged(mWidth, mHeight);
        }
    }

    private void runDecoder() {
        decode();
        // a decoder stopped through stopVideoDecoder keeps its codec so it can be restarted
        if (!stopDecoder.get()) {
            unInit();
        }
    }

    /**
     * The packet is removed in the finally block even when the statistics call throws, so each
     * rendered pts leaves the map; a pts that was already evicted or never stored yields null and
     * is skipped.
     */
    private void handleFrameRendered(MediaCodec codec, long presentationTimeUs, long nanoTime) {
        PtsPacket ptsPacket = mPtsMap.get(presentationTimeUs);
        try {
            addFrameData(ptsPacket, presentationTimeUs, nanoTime);
        } catch (Exception e) {
            EasyLog.e(TAG, "mRenderedListener: Exception ", e);
        } finally {
            if (ptsPacket != null) {
                mPtsMap.remove(presentationTimeUs);
            }
        }
    }

    /**
     * Both the dequeue stamp and the pts are wall-clock microseconds, so decodeTime is in
     * milliseconds; for example, pts 1,000,009,000 and a dequeue at 1,000,021,000 give 12 ms. The
     * render interval is the render nanoTime minus the packet's nano timestamp in milliseconds,
     * less decodeTime, and stays -1 when nanoTime equals pts times 1000.
     */
    private void addFrameData(PtsPacket ptsPacket, long presentationTimeUs, long nanoTime) {
        if (ptsPacket == null) return;
        long encodeTime = ptsPacket.getEncodeTime();
        long transportTime = ptsPacket.getTransportTimeStamp();
        long decodeTime = (ptsPacket.getDequeueTimeStamp() - presentationTimeUs) / 1000;
        long lastRenderInterval = -1;
        if ((presentationTimeUs * 1000 != nanoTime)) {
            lastRenderInterval = (nanoTime - ptsPacket.getNanoTimeTimeStamp()) / (1000 * 1000) - decodeTime;
        }
        AnalyzeUtils.addFrameData(encodeTime, transportTime, decodeTime, lastRenderInterval);
    }

    /**
     * cancel(true) interrupts the tasks, but the loops only exit once stopped is set, so callers
     * set that flag first.
     */
    private void cancelDecoderRunnable() {
        if (decodeFuture != null && !decodeFuture.isDone()) {
            decodeFuture.cancel(true);
            decodeFuture = null;
            EasyLog.m(TAG, "decodeFuture cancel");
        }

        if (outputFuture != null && !outputFuture.isDone()) {
            outputFuture.cancel(true);
            outputFuture = null;
            EasyLog.m(TAG, "outputFuture cancel");
        }
    }

    private void decode() {
        EasyLog.h(TAG, "decode start");
        IReportKeyNodeLogCallBack reportKeyNodeLogCallBack = ReportKeyNodeLogCallBackManager.getInstance().getReportKeyNodeLogCallBack();
        if (reportKeyNodeLogCallBack != null) {
            reportKeyNodeLogCallBack.onSaveCommonKeyNodeLog("decode_firstframe", "pad_success");
        }

        mDecodeStarted = true;
        while (!stopped.get()) {
            byte[] data = null;
            try {
                data = CastSinkTransportManager.get().takeVideo();
                // A decoder cannot start from a frame that depends on earlier ones, so the stream
                // is entered at the first key frame.
                if (mDecodeStarted) {
                    if (!VideoUtil.isKeyFrame(data, CastSinkManager.get().getMimeType(), true)) {
                        EasyLog.j(TAG, "decode firstFrame is not keyFrame,so continue. length ", data.length);
                        continue;
                    } else {
                        mDecodeStarted = false;
                    }
                }
            } catch (InterruptedException e) {
                EasyLog.d(TAG, "decode InterruptedException");
            }

            if (data == null || data.length == 0) {
                continue;
            }

            try {
                onFrameInput(data);
            } catch (Exception e) {
                EasyLog.f(TAG, "decode Exception ", e.toString());
            }
        }
        EasyLog.h(TAG, "decode end");
    }

    private void exit() {
        // Set before the tasks are cancelled so the interrupted loops see it and return instead of
        // waiting again.
        stopped.set(true);
        cancelDecoderRunnable();
        mHandler.removeCallbacksAndMessages(null);
        EasyLog.h(TAG, "exit");
    }

    private void init() {
        EasyLog.h(TAG, "initDecoder");
        mediaFormat = MediaFormat.createVideoFormat(CastSinkManager.get().getMimeType(), mWidth, mHeight);
        try {
            // On API 30 and above a decoder chosen by MediaCodecUtils is tried first; an empty
            // name or a failure falls back to the default decoder for the mime type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                String selectMediaCodecName = MediaCodecUtils.getDecoderName(mediaFormat);
                if (!TextUtils.isEmpty(selectMediaCodecName)) {
                    mCodec = MediaCodec.createByCodecName(selectMediaCodecName);
                }
            }
            if (mCodec == null) {
                mCodec = MediaCodec.createDecoderByType(CastSinkManager.get().getMimeType());
            }
            EasyLog.j(TAG, "mCodec:", mCodec.getName());
        } catch (IOException | IllegalArgumentException e) {
            EasyLog.o(TAG, "initDecoder: createDecoderByType failed", e.getMessage());
        }


        String mimeType = CastSinkManager.get().getMimeType();
        // Vendor-specific low-latency keys are added depending on the value
        // SystemProperties.getHardWare returns; other values get only the common keys.
        if (SystemProperties.getHardWare() == 2
                && MediaFormat.MIMETYPE_VIDEO_HEVC.equals(mimeType)) {

            mediaFormat.setInteger("setting-no-reorder-mode-params", 1);
        }
        // Priority 0 asks for realtime operation, and the high operating rate asks the codec to
        // run as fast as it can.
        mediaFormat.setInteger(MediaFormat.KEY_PRIORITY, 0);
        mediaFormat.setInteger(MediaFormat.KEY_OPERATING_RATE, 240);
        if (SystemProperties.getHardWare() == 1) {
            mediaFormat.setInteger("vendor.qti-ext-dec-low-latency.enable", 1);
            mediaFormat.setInteger("vendor.qti-ext-dec-picture-order.enable", 1);
            EasyLog.a(TAG, "initDecoder QCOM setlow latency");
        } else if (SystemProperties.getHardWare() == 3) {
            mediaFormat.setInteger("vendor.rtc-ext-dec-low-latency-enable", 1);
            EasyLog.a(TAG, "initDecoder SAMSUNG setlow latency");
        }

        // The codec was created but is left unconfigured here; startVideoDecoder can configure it
        // later with a new surface.
        if (mSurface == null || !mSurface.isValid()) {
            EasyLog.d(TAG, "mSurface is not valid");
            stopped.set(true);
            return;
        }
        try {
            mCodec.configure(mediaFormat, mSurface, null, 0);
            EasyLog.c(TAG, "configure: mediaFormat ", mediaFormat.toString());
            mCodec.start();
        } catch (Exception e) {
            EasyLog.e(TAG, "mCodec isn't ready:", e);
            stopped.set(true);
        }
    }

    private void onFrameInput(byte[] data) {
        try {
            // Blocks until an input buffer is free; any failure, such as a stopped codec, is
            // logged below and the frame is dropped.
            int inputIndex = mCodec.dequeueInputBuffer(K_TIME_OUT_US);
            ByteBuffer inputBuffer = mCodec.getInputBuffer(inputIndex);
            inputBuffer.clear();

            long  sendTime = 0;
            long  transportTime = 0;
            long  encodeTime = 0;
            // With mPts at 1,000,000,000 µs, a frame at 1,000,005 ms keeps that value (5 < 8),
            // while one at 1,000,009 ms moves it to 1,000,009,000; a repeated key overwrites the
            // earlier packet in mPtsMap.
            if ((System.currentTimeMillis() - mPts / 1000) >= 8) {
                mPts = System.currentTimeMillis() * 1000;
            }
            long nowNanoTime = System.nanoTime();
            byte[] originData = data;
            // In this mode each frame carries timestamps around its payload, which are read and
            // then stripped before the bytes reach the codec.
            if (CastContextProvider.getInstance().isFQAVersion()){
                encodeTime = FrameUtils.getEncodeTime(data);
                sendTime = FrameUtils.getSendTimeStamp(data);
                transportTime = FrameUtils.getTransportTime(data);
                originData = FrameUtils.unWrapTimeStamp(data);
            }
            PtsPacket ptsPacket = new PtsPacket(encodeTime,transportTime,sendTime,mPts,nowNanoTime);
            mPtsMap.put(mPts, ptsPacket);
            // Caps the map at about 100 entries by dropping the smallest pts, so packets whose
            // frames never render do not pile up.
            if (mPtsMap.size() > 100) {
                mPtsMap.pollFirstEntry();
            }
            inputBuffer.put(originData, 0, originData.length);
            mCodec.queueInputBuffer(inputIndex, 0, originData.length, mPts, 0);
        } catch (Exception e) {
            EasyLog.e(TAG, "onFrameInput Exception ", e);
        }
    }

    /**
     * Each decoded buffer is released with render set to true, which sends it to the surface and
     * later triggers the render listener for its pts.
     */
    private void onFrameOutput() {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        while (!stopped.get()) {
            try {
                int outputIndex = mCodec.dequeueOutputBuffer(bufferInfo, K_TIME_OUT_US);
                if (outputIndex >= 0) {
                    // Stored in microseconds so that addFrameData can subtract the pts directly.
                    long curActualTime = System.currentTimeMillis() * 1000;
                    PtsPacket ptsPacket = mPtsMap.get(bufferInfo.presentationTimeUs);
                    if (ptsPacket != null) {
                        ptsPacket.setDequeueTimeStamp(curActualTime);
                    }
                    mCodec.releaseOutputBuffer(outputIndex, true);
                    mCallback.invalidate();
                } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    outputFormatChangedCallback();
                } else {
                    EasyLog.o(TAG, "onFrameOutput outputBufferIndex:", outputIndex);
                }
            } catch (Exception e) {
                EasyLog.f(TAG, "onFrameOutput Exception ", e.toString());
            }
        }
    }

    private void outputFormatChangedCallback() {
        try {
            MediaFormat mediaFormat = mCodec.getOutputFormat();
            EasyLog.c(TAG, "outputFormatChangedCallback: mediaFormat ", mediaFormat.toString());
            EasyLog.c(TAG, "mWidth-Height:", mWidth, "-", mHeight);
            int dstWidth = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
            int dstHeight = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
            // The callback fires only when the size really changes, so repeated format events with
            // the same size are silent.
            if (mWidth != dstWidth || mHeight != dstHeight) {
                this.mWidth = dstWidth;
                this.mHeight = dstHeight;
                if (mCallback != null) {
                    mCallback.onFrameSizeChanged(dstWidth, dstHeight);
                }
            }
        } catch (IllegalStateException e) {
            EasyLog.d(TAG, "outputFormatChangedCallback IllegalStateException");
        }
    }

    /**
     * The steady-state listener: after the countdown every rendered frame feeds the timing
     * statistics.
     */
    private final MediaCodec.OnFrameRenderedListener mRenderedListener =
            (mediaCodec, presentationTimeUs, nanoTime) -> handleFrameRendered(mediaCodec, presentationTimeUs, nanoTime);

    /**
     * Installs the counting listener unless one is already running. With a count of 6, renders one
     * to six bring it down to 0 and the seventh sees 0, cancels the timeout, reports the codec as
     * valid and switches to mRenderedListener. Frames rendered during the countdown add no
     * statistics.
     */
    private void setOnFrameRenderedListener() {
        if (mCodec == null) {
            EasyLog.a(TAG, "mCodec is null.");
            return;
        }

        if (frameRenderedListener != null) {
            EasyLog.a(TAG, "frameRenderedListener is not null.");
            return;
        }
        frameRenderedListener = new MediaCodec.OnFrameRenderedListener() {
            @Override
            public void onFrameRendered(MediaCodec mediaCodec, long presentationTimeUs, long nanoTime) {
                EasyLog.c(TAG, "onFrameRendered presentationTimeUs:", presentationTimeUs, ", nanoTime:",
                        nanoTime, " fullScreenCoverCount:", fullScreenCoverCount);
                // The first rendered frame arms the 20 second fallback; later frames leave the
                // pending message alone.
                if (!mHandler.hasMessages(MSG_LOADING_TIMEOUT_CODE)) {
                    mHandler.sendEmptyMessageDelayed(MSG_LOADING_TIMEOUT_CODE, LOADING_TIMEOUT);
                }
                if (getFullScreenCoverCount() <= 0) {
                    mHandler.removeMessages(MSG_LOADING_TIMEOUT_CODE);
                    mCallback.onMediaCodecValidCode();
                    frameRenderedListener = null;
                    mCodec.setOnFrameRenderedListener(mRenderedListener, null);
                }
                setFullScreenCoverCount(getFullScreenCoverCount() - 1);
            }
        };
        mCodec.setOnFrameRenderedListener(frameRenderedListener, null);
    }

    /**
     * Releases the codec and drops the surface and format, so startVideoDecoder cannot resume
     * afterwards and returns early.
     */
    private void unInit() {
        EasyLog.a(TAG, "unInit");
        if (mCodec != null) {
            mCodec.stop();
            mCodec.release();
            EasyLog.a(TAG, "dev mCodec.release()");
            mCodec = null;
        }
        mSurface = null;
        mediaFormat = null;
    }

    public int getFullScreenCoverCount() {
        return fullScreenCoverCount.get();
    }

    public void quit() {
        exit();
    }

    public void setFullScreenCoverCount(int count) {
        fullScreenCoverCount.set(count);
    }

    /**
     * Full screen, small window or a window-app screen waits for 6 rendered frames, any other
     * loading case for 3; with no loading the count is 0 and the next rendered frame reports at
     * once.
     */
    public void setShowLoading(boolean isFullScreen, boolean isLoading, boolean isSmallWindow) {
        if (isLoading) {
            int coverCount;
            if (isFullScreen || isSmallWindow || DisplayInfoManager.getInstance().isWindowAppScreen()) {
                coverCount = LOADING_COVER_SURFACE_COUNT;
            } else {
                coverCount = LOADING_COVER_SURFACE_COUNT / 2;
            }
            setFullScreenCoverCount(coverCount);
        } else {
            setFullScreenCoverCount(0);
        }
        EasyLog.c(TAG, "setShowLoading isFullScreen:", isFullScreen);
        setOnFrameRenderedListener();
    }

    public void start() {
        if (stopped.get()) {
            EasyLog.d(TAG, "decode stopped");
            return;
        }

        // Earlier tasks are cancelled first so that two input or output loops never share the
        // codec.
        cancelDecoderRunnable();
        decodeFuture = ThreadPoolUtils.postOnBackgroundThread(()->runDecoder());
        outputFuture = ThreadPoolUtils.postOnBackgroundThread(()->onFrameOutput());
    }

    /**
     * Resumes after stopVideoDecoder: a stopped MediaCodec must be configured again before start,
     * here with the renderer surface from the sink config. Both flags are cleared first because
     * start() returns early while stopped is set.
     */
    public void startVideoDecoder() {
        mSurface = CastSink.getInstance().getCastSinkConfig().getRenderer();
        if (mCodec == null || mediaFormat == null || mSurface == null) {
            EasyLog.a(TAG, "startVideoDecoder mCodec || mediaFormat || mSurface is null.");
            return;
        }
        try {
            stopDecoder.set(false);
            stopped.set(false);
            mCodec.configure(mediaFormat, mSurface, null, 0);
            mCodec.start();
            start();
        } catch (IllegalStateException | MediaCodec.CryptoException | IllegalArgumentException e) {
            EasyLog.d(TAG, "mCodec isn't ready");
            stopped.set(true);
        }
    }

    public void stopVideoDecoder() {
        if (mCodec == null) {
            EasyLog.a(TAG, "stopVideoDecoder mCodec is null.");
            return;
        }

        EasyLog.a(TAG, "stopVideoDecoder");
        // Set before stopped so that when the input loop ends, runDecoder skips unInit and the
        // codec stays available for startVideoDecoder.
        stopDecoder.set(true);
        stopped.set(true);
        mCodec.stop();
        cancelDecoderRunnable();
    }
}
