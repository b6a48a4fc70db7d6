/*
 * Decodes encoded video frames onto a Surface through an asynchronous MediaCodec, using one shared
 * instance reached through get(). start builds the codec and an RxJava pipeline. Each input-buffer
 * callback emits the free buffer index into the pipeline. An io-thread consumer then takes the
 * next frame from the transport, copies it into that buffer and queues it. Output buffers are
 * rendered or discarded according to the volatile render and needDropFrame flags, which pause,
 * resume and the setters change. exit releases the codec and resets the flags and frame counter.
 */
package com.vivo.castsdk.sink.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.Surface;

import com.vivo.castsdk.common.VideoUtil;
import com.vivo.castsdk.sdk.common.SystemProperties;
import com.vivo.castsdk.sink.CastSinkManager;
import com.vivo.castsdk.sink.transport.CastSinkTransportManager;
import com.vivo.easy.logger.EasyLog;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.nio.ByteBuffer;

public class ScreenDecoder {
    private static final String TAG = "ScreenDecoder";

    private MediaCodec decoder;

    private FlowableEmitter<VideoDecodeData> inputEmitter;
    private Disposable inputDisposable;
    /**
     * When true together with render, output buffers are released with an explicit render
     * timestamp instead of the plain render boolean.
     */
    private volatile boolean needDropFrame = true;
    private volatile boolean render = true;

    /**
     * While true and rendering, the consumer looks for the first key frame, then clears the
     * transport's stored key frame and turns itself off.
     */
    private volatile boolean isFirst = true;
    /**
     * Number of non-empty frames queued so far. It drives the presentation time, so the third
     * frame (mCount 2) is stamped 10 microseconds.
     */
    private int mCount;

    /**
     * Milliseconds between consecutive input-buffer callbacks. gapTime is 0 for the first callback
     * because preAvailableTime starts at 0.
     */
    private long preAvailableTime = 0, nowAvailableTime = 0, gapTime = 0;

    private ScreenDecoder() {
    }

    public static ScreenDecoder get() {
        return SingletonHolder.sH264DecoderManager;
    }

    /**
     * A negative index is ignored. Any valid index is queued back to the codec, with or without
     * data.
     */
    private void parseInput(MediaCodec decoder, byte[] data, int index) {
        if (index < 0) {
            return;
        }
        // A null or empty frame still queues a zero-length buffer, so the dequeued index goes back
        // to the codec instead of being held.
        if (data == null || data.length == 0) {
            EasyLog.a(TAG, "queueInputBuffer empty data index = " + index);
            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_KEY_FRAME);
            return;
        }

        VideoUtil.isKeyFrame(data, CastSinkManager.get().getMimeType(), false);

        // clear() resets the position so the frame is written from offset 0. Every queued buffer
        // is flagged as a key frame whatever its content.
        ByteBuffer inputBuffer = decoder.getInputBuffer(index);
        inputBuffer.clear();
        inputBuffer.put(data, 0, data.length);
        decoder.queueInputBuffer(index, 0, data.length, (mCount * 5), MediaCodec.BUFFER_FLAG_KEY_FRAME);
        mCount++;
    }

    /**
     * The input pipeline is disposed before the codec is stopped, so the consumer stops queueing
     * into it. Any exception is only logged.
     */
    private void tryReleaseCoder() {
        try {
            if (inputDisposable != null) {
                inputDisposable.dispose();
            }
            if (decoder != null) {
                decoder.stop();
                decoder.release();
                decoder = null;
            }
        } catch (Exception e) {
            EasyLog.e(TAG, "release video decoder error " + e.getMessage(), e);
        }
    }

    /**
     * After exit the key-frame watch and drop mode stay off until setNotFirst or setNeedDropFrame
     * change them, and rendering is on.
     */
    public void exit() {
        EasyLog.h(TAG, "exit: DecoderManager exits.");
        tryReleaseCoder();
        render = true;
        isFirst = false;
        needDropFrame = false;
        mCount = 0;
    }

    public void pause() {
        EasyLog.h(TAG, "pause: render is " + render);
        render = false;
    }

    public void resume() {
        EasyLog.h(TAG, "resume: render is " + render);
        render = true;
    }


    public void setNeedDropFrame(boolean flag) {
        needDropFrame = flag;
    }

    public void setNotFirst() {
        isFirst = false;
    }

    /**
     * Any previous codec and pipeline are released first, so calling start again replaces them.
     */
    public void start(Surface surface, int width, int height) {
        EasyLog.m(TAG, "video decoder w = " + width + ", h = " + height);
        try {
            tryReleaseCoder();
            String mimeType = CastSinkManager.get().getMimeType();

            MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
            if (SystemProperties.getHardWare() == 2 &&
                    MediaFormat.MIMETYPE_VIDEO_HEVC.equals(mimeType)) {
                format.setInteger("setting-no-reorder-mode-params", 1);
            }
            format.setInteger("allow-frame-drop", 2);

            decoder = MediaCodec.createDecoderByType(mimeType);

            // The emitter is captured on subscription. With DROP, an index emitted while the
            // downstream has no outstanding demand is discarded and never queued.
            inputDisposable = Flowable.create(new FlowableOnSubscribe<VideoDecodeData>() {
                @Override
                public void subscribe(FlowableEmitter<VideoDecodeData> emitter) {
                    inputEmitter = emitter;
                }
            }, BackpressureStrategy.DROP).observeOn(Schedulers.io()).subscribe(new Consumer<VideoDecodeData>() {
                @Override
                public void accept(VideoDecodeData item) {
                    try {
                        // If no frame is ready and the last callback gap exceeded 5 ms, the
                        // transport is polled in a busy loop for up to 5 ms. For example, a gap of
                        // 8 ms retries, while a gap of 3 ms queues an empty buffer at once.
                        byte[] data = CastSinkTransportManager.get().takeClientVideo();
                        if (data == null) {
                            // Wait up to 5 ms for data when input buffers arrive slowly
                            if (item.gapTime > 5) {
                                long time2 = SystemClock.elapsedRealtime();
                                do {
                                    data = CastSinkTransportManager.get().takeClientVideo();
                                    if (data != null) {
                                        break;
                                    }
                                } while (SystemClock.elapsedRealtime() - time2 < 5);
                            }
                        }
                        if (render && isFirst && data != null && data.length != 0) {
                            if (VideoUtil.isKeyFrame(data, mimeType, false)) {
                                isFirst = false;
                                CastSinkTransportManager.get().clearKeyFrame();
                            }
                        }
                        // An exception here is only logged, and that buffer index is not queued.
                        parseInput(decoder, data, item.index);
                    } catch (Exception e) {
                        EasyLog.d(TAG, "parseInput error = " + e.getMessage());
                    }
                }
            });

            decoder.configure(format, surface, null, 0);
            decoder.setCallback(new MediaCodec.Callback() {
                @Override
                public void onInputBufferAvailable(MediaCodec mediaCodec, int index) {
                    // Callbacks at 1000 ms and 1012 ms give a gapTime of 12, which the consumer
                    // uses to decide whether to wait for data.
                    nowAvailableTime = SystemClock.elapsedRealtime();
                    gapTime = preAvailableTime == 0 ? 0 : nowAvailableTime - preAvailableTime;
                    EasyLog.a(TAG, "onInputBufferAvailable index = " + index + " ,gapTime = " + gapTime);
                    preAvailableTime = nowAvailableTime;
                    if (inputEmitter != null) {
                        inputEmitter.onNext(new VideoDecodeData(index, null, gapTime));
                    }
                }

                @Override
                public void onOutputBufferAvailable(MediaCodec mediaCodec, int index, MediaCodec.BufferInfo info) {
                    // With a nanoTime timestamp, the frame is rendered as soon as possible.
                    // Otherwise the boolean overload renders when render is true and discards the
                    // frame while paused.
                    if (render && needDropFrame) {
                        mediaCodec.releaseOutputBuffer(index, System.nanoTime());
                    } else {
                        mediaCodec.releaseOutputBuffer(index, render);
                    }
                }

                @Override
                public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
                    EasyLog.d(TAG, "onError: when decode data. The reason is " + e);
                }

                @Override
                public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
                    EasyLog.m(TAG, "onOutputFormatChanged: " + mediaFormat);
                }
            });
            // The codec starts last, so its callbacks begin only once the pipeline and emitter
            // exist.
            decoder.start();
        } catch (IOException e) {
            // Only an IOException from creating the codec is caught here. Other exceptions reach
            // the caller.
            EasyLog.n(TAG, "initDecoder: createDecoderByType failed", e);
        }
    }

    /**
     * Carries a free input buffer index and the callback gap to the consumer.
     */
    private static class VideoDecodeData {
        private final int index;
        private final byte[] payload;
        private final long gapTime;

        private VideoDecodeData(int index, byte[] data, long gapTime) {
            this.index = index;
            this.payload = data;
            this.gapTime = gapTime;
        }
    }

    /**
     * Holder class whose static field creates the single instance the first time get() reads it.
     */
    private static final class SingletonHolder {
        private static final ScreenDecoder sH264DecoderManager = new ScreenDecoder();
    }
}
