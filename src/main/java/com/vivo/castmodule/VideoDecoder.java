/*
 * Decodes compressed video frames taken from the shared DataPipe with a MediaCodec that renders
 * straight to a Surface. The constructor sizes, creates, configures and starts the codec.
 * startDecoding then runs two background tasks, one feeding input buffers and one draining and
 * rendering output, and both loop until the stopped flag is set. Each queued frame stores a
 * PtsPacket keyed by its presentation time, which the output loop and render callback read back to
 * compute latency. A pending-frame counter set by setShowLoading counts rendered frames down
 * before onMediaCodecValidCode is called, with a 20-second main-thread message as fallback.
 */
package com.vivo.castmodule;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;

import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.castsdk.sdk.common.SystemProperties;
import com.vivo.castsdk.sdk.common.gson.Size;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.castsdk.sdk.sink.CastSinkConfig;
import com.vivo.easy.logger.EasyLog;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoDecoder {
    private static final String TAG = "VideoDecoder";
    public int videoWidth;
    public int videoHeight;
    private Surface surface;
    /**
     * Start value for the counter in setShowLoading: 6 for the full count, or 6 / 2 = 3 in the
     * reduced case.
     */
    private static int loadingOffset = 6;

    private MediaCodec codec;
    private MediaFormat mediaFormat;
    /**
     * Non-null only while the counting listener is installed. It is cleared once the count runs
     * out, so setFrameRenderedListener can install a new one later.
     */
    MediaCodec.OnFrameRenderedListener frameRenderedListener;
    /**
     * stopped ends both loops. stopRequested marks that stop() was called, so decodeTask leaves
     * the codec unreleased for a later start().
     */
    private final AtomicBoolean stopped = new AtomicBoolean(false);
    private final AtomicBoolean stopRequested = new AtomicBoolean(false);
    /**
     * Wall-clock time in microseconds of the last input that was not throttled. It is reused as
     * the presentation time and as the pendingFrames key.
     */
    private long lastInputTimeUs;
    private AtomicInteger pendingFrameCount = new AtomicInteger(0);
    /**
     * Keyed by presentation time in microseconds. queueInput caps it at 100 entries, and the
     * render callback removes entries as frames render.
     */
    private final ConcurrentSkipListMap<Long, PtsPacket> pendingFrames = new ConcurrentSkipListMap();
    private VideoDecoderListener frameCallback;

    private volatile Future<?> decodeFuture;
    private volatile Future<?> outputFuture;
    private volatile boolean waitingForKeyFrame;
    /**
     * Latency-reporting listener that replaces the counting one after the count runs out.
     */
    private final MediaCodec.OnFrameRenderedListener frameRenderedCallback = this::onFrameRendered2;
    /**
     * Runs on the main thread. Its only handled message, code 11, is the fallback that calls
     * onMediaCodecValidCode if the count does not finish in time.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 11) {
                if (frameCallback != null) {
                    EasyLog.info(TAG, "MSG_LOADING_TIMEOUT_CODE");
                    frameCallback.onMediaCodecValidCode();
                }
            }
        }
    };

    /**
     * Order matters here. computeVideoSize must set the size before initCodec builds the format
     * from it, and the listener can only attach once a codec exists. If codec creation fails,
     * codec stays null and stopped is true.
     */
    public VideoDecoder(Surface surface, int width, int height, VideoDecoderListener decoderCallback) {
        this.surface = surface;
        computeVideoSize(width, height);
        frameCallback = decoderCallback;
        initCodec();
        setFrameRenderedListener();

        if (this.frameCallback != null && this.surface != null && this.surface.isValid()) {
            this.frameCallback.onFrameSizeChanged(this.videoWidth, this.videoHeight);
        }
    }

    /**
     * Reads the decoder's real output size and notifies the listener only when it differs. For
     * example, with 1280x720 stored and a format reporting 1920x1080, both fields are updated and
     * onFrameSizeChanged(1920, 1080) is called.
     */
    private void onOutputFormatChanged() {
        try {
            MediaFormat mediaFormat = this.codec.getOutputFormat();
            EasyLog.debug(TAG, "outputFormatChangedCallback: mediaFormat ", mediaFormat.toString());
            EasyLog.debug(TAG, "mWidth-Height:", this.videoWidth, "-", this.videoHeight);
            int width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
            int height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
            if (this.videoWidth != width || this.videoHeight != height) {
                this.videoWidth = width;
                this.videoHeight = height;
                if (this.frameCallback != null) {
                    this.frameCallback.onFrameSizeChanged(this.videoWidth, this.videoHeight);
                }
            }
        } catch (IllegalStateException e) {
            EasyLog.error(TAG, "outputFormatChangedCallback IllegalStateException");
        }

    }

    /**
     * Installs the counting listener only if a codec exists and no counting listener is active, so
     * repeated calls during a count keep the current one.
     */
    private void setFrameRenderedListener() {
        if (this.codec == null) {
            EasyLog.debug(TAG, "mCodec is null.");
            return;
        }

        if (this.frameRenderedListener != null) {
            EasyLog.debug(TAG, "frameRenderedListener is not null.");
            return;
        }

        this.frameRenderedListener = new MediaCodec.OnFrameRenderedListener() {
            public void onFrameRendered(MediaCodec codec, long presentationTimeUs, long nanoTime) {
                EasyLog.debug(TAG,  "onFrameRendered presentationTimeUs:", presentationTimeUs, ", nanoTime:", nanoTime, " fullScreenCoverCount:", pendingFrameCount);
                // The timeout is armed on the first rendered frame rather than at install time,
                // and only if no timeout is already pending.
                if (!handler.hasMessages(11)) {
                    handler.sendEmptyMessageDelayed(11, 20000L);
                }

                // The counter is checked before it is decremented. A count of 3 goes 3→2→1→0 over
                // three frames and fires on the fourth; a count of 0 fires on the first frame.
                if (VideoDecoder.this.getPendingFrameCount() <= 0) {
                    handler.removeMessages(11);
                    frameCallback.onMediaCodecValidCode();
                    frameRenderedListener = null;
                    VideoDecoder.this.codec.setOnFrameRenderedListener(frameRenderedCallback, null);
                }

                VideoDecoder.this.setPendingFrameCount(VideoDecoder.this.getPendingFrameCount() - 1);
            }
        };
        this.codec.setOnFrameRenderedListener(frameRenderedListener, null);
    }

    /**
     * Stops and releases the codec, ignoring failures, then drops codec, surface and format. After
     * this, start() returns early because it checks codec and mediaFormat for null.
     */
    private void release() {
        EasyLog.debug(TAG, "unInit");
        if (codec != null) {
            try {
                codec.stop();
                codec.release();
            } catch (Exception e) {
                EasyLog.debug(TAG, "unInit mCodec.stop mCodec.release Exception.");
            }
            EasyLog.debug(TAG, "cwj mCodec.release()");
            codec = null;
        }
        surface = null;
        mediaFormat = null;
    }

    /**
     * exit runs first so both loops are told to end and their futures are cancelled before the
     * codec is released.
     */
    public void destroy() {
        exit();
        release();
    }

    /**
     * Does nothing after a failed setup or a stop(). Otherwise it cancels any still-running pair
     * of tasks before posting a new decode task and output task.
     */
    public void startDecoding() {
        if (stopped.get()) {
            EasyLog.error(TAG, "decode stopped");
            return;
        }
        cancelFutures();
        decodeFuture = ThreadPoolUtils.postOnBackgroundThread(() -> decodeTask());
        outputFuture = ThreadPoolUtils.postOnBackgroundThread(() -> outputLoop());
    }

    /**
     * Takes the renderer surface from the sink config, then configures and starts the existing
     * codec, which must be in a stopped state, as after stop(). Both flags are cleared so the
     * loops run again, and a configure or start failure marks the decoder stopped.
     */
    public void start() {
        CastSinkConfig config = CastSink.getInstance().getCastSinkConfig();
        if (config != null) {
            this.surface = config.getRenderer();
        }
        if (codec == null || mediaFormat == null || surface == null) {
            EasyLog.debug(TAG, "startVideoDecoder mCodec || mediaFormat || mSurface is null.");
            return;
        }
        try {
            stopRequested.set(false);
            stopped.set(false);
            codec.configure(mediaFormat, surface, null, 0);
            codec.start();
            startDecoding();
        } catch (IllegalStateException | MediaCodec.CryptoException |
                 IllegalArgumentException e) {
            EasyLog.error(TAG, "mCodec isn't ready");
            stopped.set(true);
        }
    }

    /**
     * stopRequested makes the finishing decode task skip release, keeping the codec for a later
     * start(). stopped ends both loops.
     */
    public void stop() {
        if (codec == null) {
            EasyLog.debug(TAG, "stopVideoDecoder mCodec is null.");
            return;
        }

        EasyLog.debug(TAG, "stopVideoDecoder");

        stopRequested.set(true);
        stopped.set(true);

        try {
            codec.stop();
        } catch (Exception e) {
            EasyLog.error(TAG, "stopVideoDecoder: mCodec.stop() Exception ");
        }

        cancelFutures();
    }

    /**
     * Blocks on DataPipe for each frame and drops frames until the first key frame after each
     * start, so decoding begins from a key frame.
     */
    private void runDecodeLoop() {
        EasyLog.info(TAG, "decode start");
        KeyNodeLogger keyNodeLogger = CastConfigHolder.getInstance().getConfig();
        if (keyNodeLogger != null) {
            keyNodeLogger.onSaveCommonKeyNodeLog("decode_firstframe", "pad_success");
        }
        waitingForKeyFrame = true;
        while (!stopped.get()) {
            byte[] obj = null;
            try {
                obj = DataPipe.getInstance().takeOutput();
                if (waitingForKeyFrame && !VideoFrameUtil.isKeyFrame(obj, CastSinkManager.getInstance().getMimeType(), true)) {
                    EasyLog.info(TAG, "decode firstFrame is not keyFrame,so continue. length ", obj.length);
                    continue;
                }
                waitingForKeyFrame = false;
            } catch (InterruptedException e) {
                EasyLog.error(TAG, "decode InterruptedException");
            }
            if (obj == null || obj.length == 0) {
                continue;
            }
            try {
                queueInput(obj);
            } catch (Exception e) {
                EasyLog.error(TAG, "decode Exception ", e.toString());
            }
        }
        EasyLog.info(TAG, "decode end");
    }

    /**
     * Also removes the pending timeout message, so onMediaCodecValidCode is not called by it after
     * teardown.
     */
    private void exit() {
        stopped.set(true);
        cancelFutures();
        handler.removeCallbacksAndMessages(null);
        EasyLog.info(TAG, "exit");
    }

    /**
     * On API 30 and later, prefers the decoder named by findLowLatencyDecoder, falling back to the
     * default decoder for the MIME type. If creation fails, stopped is set and the format never
     * gets the tuning keys below.
     */
    private void initCodec() {
        EasyLog.info(TAG, "initDecoder");
        mediaFormat = MediaFormat.createVideoFormat(CastSinkManager.getInstance().getMimeType(), videoWidth, videoHeight);

        try {
            if (Build.VERSION.SDK_INT >= 30) {
                String lowLatencyDecoderName = MediaCodecUtils.findLowLatencyDecoder(mediaFormat);
                if (!TextUtils.isEmpty(lowLatencyDecoderName)) {
                    codec = MediaCodec.createByCodecName(lowLatencyDecoderName);
                }
            }
            if (codec == null) {
                codec = MediaCodec.createDecoderByType(CastSinkManager.getInstance().getMimeType());
            }
            EasyLog.info(TAG, "mCodec:", codec.getName());
        } catch (Exception e) {
            EasyLog.warn(TAG, "initDecoder: createDecoderByType failed", e.getMessage());
            stopped.set(true);
            return;
        }

        String mimeType = CastSinkManager.getInstance().getMimeType();
        // Vendor keys are chosen by the hardware code from SystemProperties. Codes other than
        // those tested here get only the common keys.
        if (SystemProperties.getHardWare() == 2 && MediaFormat.MIMETYPE_VIDEO_HEVC.equals(mimeType)) {
            mediaFormat.setInteger("setting-no-reorder-mode-params", 1);
        }
        // operating-rate 240 asks the codec to be able to run at up to 240 frames per second.
        mediaFormat.setInteger("priority", 0);//优先级，0表示实时性能优先
        mediaFormat.setInteger("operating-rate", 240);
        if (SystemProperties.getHardWare() == 1) {
            mediaFormat.setInteger("vendor.qti-ext-dec-low-latency.enable", 1);
            mediaFormat.setInteger("vendor.qti-ext-dec-picture-order.enable", 1);
            EasyLog.debug(TAG, "initDecoder QCOM setlow latency");
        } else if (SystemProperties.getHardWare() == 3) {
            mediaFormat.setInteger("vendor.rtc-ext-dec-low-latency-enable", 1);
            EasyLog.debug(TAG, "initDecoder SAMSUNG setlow latency");
        }

        // Configures and starts here only with a valid surface. Any other outcome leaves stopped
        // true, so startDecoding refuses until start() succeeds.
        if (surface != null && surface.isValid()) {
            try {
                codec.configure(mediaFormat, surface, null, 0);
                EasyLog.debug(TAG, "configure: mediaFormat ", mediaFormat.toString());
                this.codec.start();
                return;
            } catch (Exception e) {
                EasyLog.error(TAG, "mCodec isn't ready:", e);
            }
        } else {
            EasyLog.error(TAG, "mSurface is not valid");
        }
        stopped.set(true);
    }

    /**
     * When the loop ends without stop(), for example through exit, the task releases the codec
     * itself.
     */
    private void decodeTask() {
        runDecodeLoop();
        if (!stopRequested.get()) {
            release();
        }
    }

    /**
     * Waits with no timeout for each output buffer, renders it to the surface and asks the
     * listener to invalidate. -2 is MediaCodec.INFO_OUTPUT_FORMAT_CHANGED. Exceptions, such as
     * after the codec stops, are logged and the loop retries until stopped is set.
     */
    private void outputLoop() {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        while (!stopped.get()) {
            try {
                int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, -1L);
                if (outputBufferIndex >= 0) {
                    // Microseconds since the epoch, the same clock as the presentation times set
                    // in queueInput, so the difference is the time the frame spent in the decoder.
                    long timeStamp = System.currentTimeMillis() * 1000;
                    PtsPacket packet = pendingFrames.get(bufferInfo.presentationTimeUs);
                    if(packet != null) {
                        packet.setDequeueTimeStamp(timeStamp);
                    }

                    codec.releaseOutputBuffer(outputBufferIndex, true);
                    frameCallback.invalidate();
                } else if (outputBufferIndex == -2) {
                    onOutputFormatChanged();
                } else {
                    EasyLog.warn(TAG, "onFrameOutput outputBufferIndex:", outputBufferIndex);
                }
            } catch (Exception e) {
                EasyLog.error(TAG, "onFrameOutput Exception ", e.toString());
            }
        }
    }

    public int getPendingFrameCount() {
        return pendingFrameCount.get();
    }

    /**
     * queueCostTimeMs is dequeue time minus input time. For example, a frame queued at
     * 1,000,000,000 us and dequeued at 1,000,030,000 us gives 30 ms. renderTimeMs is nanoTime
     * minus the input nanoTime, in ms, less that queue cost, so rendering 50 ms after input gives
     * 20. It is -1 when nanoTime equals presentationTimeUs × 1000.
     */
    private void reportRenderLatency(PtsPacket packet, long presentationTimeUs, long nanoTime) {
        if (packet == null) {
            return;
        }
        long encodeTime = packet.getEncodeTime();
        long compressTimeStamp = packet.getTransportTimeStamp();
        long dequeueTimeStamp = packet.getDequeueTimeStamp();
        long queueCostTimeMs = (dequeueTimeStamp - presentationTimeUs) / 1000;
        long renderTimeMs = presentationTimeUs * 1000 == nanoTime ? -1 : ((nanoTime - packet.getNanoTimeTimeStamp()) / 1000000 - queueCostTimeMs);

        FrameAnalyzer.recordFrame(encodeTime, compressTimeStamp, queueCostTimeMs, renderTimeMs);
    }

    /**
     * cancel(true) interrupts a running task. Only futures not yet done are cancelled and cleared.
     */
    private void cancelFutures() {
        if (decodeFuture != null && !decodeFuture.isDone()) {
            decodeFuture.cancel(true);
            decodeFuture = null;
            EasyLog.warn(TAG, "decodeFuture cancel");
        }
        if (outputFuture != null && !outputFuture.isDone()) {
            outputFuture.cancel(true);
            outputFuture = null;
            EasyLog.warn(TAG, "outputFuture cancel");
        }
    }

    /**
     * Removes the frame's entry in finally, so the map shrinks even when reporting throws. Frames
     * whose entry was already evicted are skipped.
     */
    private void onFrameRendered2(MediaCodec codec, long presentationTimeUs, long nanoTime) {
        PtsPacket packet = pendingFrames.get(presentationTimeUs);
        try {
            reportRenderLatency(packet, presentationTimeUs, nanoTime);
        } catch (Exception e) {
            EasyLog.error(TAG, "mRenderedListener: Exception ", e);
        } finally {
            if (packet != null) {
                pendingFrames.remove(presentationTimeUs);
            }
        }
    }

    /**
     * Waits with no timeout for a free input buffer. It takes the current wall-clock microseconds
     * as presentation time, unless the last new time was under 8 ms ago, in which case it reuses
     * that time. Either way the frame is still queued. For example, frames at 1000 ms and 1005 ms
     * both get 1,000,000,000 us, and the second PtsPacket replaces the first.
     */
    private void queueInput(byte[] frameData) {
        try {
            int inputBufferId  = codec.dequeueInputBuffer(-1);
            ByteBuffer buffer = codec.getInputBuffer(inputBufferId);
            buffer.clear();
            int sendInterval = 8;
            boolean needSkip = (System.currentTimeMillis() - lastInputTimeUs / 1000) < sendInterval;
            if (!needSkip) {
                lastInputTimeUs = System.currentTimeMillis() * 1000;
            }
            long inputTimeStamp = System.nanoTime();
            long sendTimeStamp = 0;
            long encodeTime = 0;
            long transportTimeStamp = 0;
            byte[] payload = frameData;
            // In the FQA variant, each frame carries trailing timing data, which is read into the
            // packet and stripped before decoding. Otherwise the three times stay 0.
            if (CastContextProvider.getInstance().isFQAVersion()) {
                encodeTime = FrameTimestampUtils.getEncodeTime(frameData);
                sendTimeStamp = FrameTimestampUtils.getSendTimeStamp(frameData);
                transportTimeStamp = FrameTimestampUtils.getLastTimestamp(frameData);
                payload = FrameTimestampUtils.stripTrailer(frameData);
            }
            pendingFrames.put(lastInputTimeUs, new PtsPacket(encodeTime
                    , transportTimeStamp, sendTimeStamp
                    , lastInputTimeUs, inputTimeStamp));
            // Drops the oldest entry once the map holds over 100, bounding it if render callbacks
            // stop removing entries.
            if (pendingFrames.size() > 100) {
                pendingFrames.pollFirstEntry();
            }
            buffer.put(payload, 0, payload.length);
            codec.queueInputBuffer(inputBufferId, 0, payload.length, lastInputTimeUs, 0);
        } catch (Exception e) {
            EasyLog.error(TAG, "onFrameInput Exception ", e);
            // The listener is told about the failure once and then detached, so later failures do
            // not notify it again. This only happens when the max dimension passes isValidWidth.
            if (frameCallback != null && SinkResolutionUtils.isValidWidth(MediaCodecParamUtil.getInstance().getMinMaxDimension())) {
                frameCallback.onMediaCodecException();
                frameCallback = null;
            }
        }
    }

    /**
     * Clamps the encoded size with limitToSinkResolution, using the max dimension from
     * MediaCodecParamUtil.
     */
    private void computeVideoSize(int encodedWidth, int encodedHeight) {
        int maxDimension = MediaCodecParamUtil.getInstance().getMinMaxDimension();
        Size targetSize = SinkResolutionUtils.limitToSinkResolution(new Size(encodedWidth, encodedHeight), maxDimension);
        this.videoWidth = targetSize.getWidth();
        this.videoHeight = targetSize.getHeight();
    }

    public void setPendingFrameCount(int count) {
        this.pendingFrameCount.set(count);
    }

    /**
     * Sets how many rendered frames pass before onMediaCodecValidCode. The count is 0 when no app
     * covers the screen. It is 3 for a non-full-screen cover with no after-screen-off cover and no
     * window app screen, and 6 otherwise. It then installs the counting listener if none is
     * active.
     */
    public void setShowLoading(boolean isFullScreen, boolean screenCoveredByApp, boolean hasScreenCoverForAfterScreenOff) {
        if (!screenCoveredByApp) {
            setPendingFrameCount(0);
        } else if (!isFullScreen && !hasScreenCoverForAfterScreenOff && !DisplayInfoManager.getInstance().isWindowAppScreen()) {
            setPendingFrameCount(loadingOffset / 2);
        } else {
            setPendingFrameCount(loadingOffset);
        }
        EasyLog.debug(TAG, "setShowLoading isFullScreen:", isFullScreen);
        setFrameRenderedListener();
    }
}
