/*
 * Plays audio taken from the sink transport's takeAudio() queue through a PcmAudioTrack. Frames
 * are either decoded as AAC with MediaCodec or, when the context reports the PCM version, written
 * straight to the player. The constructor prepares the codec and player, or just the player, and
 * start() posts background tasks. In AAC mode decode() feeds input while onAudioFrameOutput()
 * drains output in parallel, and both block on the codec with no timeout. In PCM mode a single
 * onPcmFrameOutput() task does everything. quit() sets the shared stopped flag and cancels the
 * futures with interruption. The feeding task, or the PCM task, calls unInit() when its loop ends.
 */
package com.vivo.castsdk.sink.decoder;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castmodule.PcmAudioTrack;
import com.vivo.castsdk.sink.transport.CastSinkTransportManager;
import com.vivo.easy.logger.EasyLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioDecoder {

    private static final String TAG = "AudioDecoder";
    private MediaCodec mCodec;
    /**
     * Once set by quit() it is never cleared, so start() on a stopped instance returns without
     * posting anything.
     */
    private final AtomicBoolean stopped = new AtomicBoolean(false);
    private PcmAudioTrack mPlayer;
    private static final int KEY_SAMPLE_RATE = 44100;
    private static final int KEY_CHANNEL_COUNT = 2;
    /**
     * A negative timeout makes the MediaCodec dequeue calls wait indefinitely for a buffer.
     */
    private static final int K_TIME_OUT_US = -1;
    /**
     * Channel mask for the player, chosen once in the constructor from the context's FQA flag.
     */
    private int mChannelConfig;

    /**
     * Handles of the posted tasks. start() writes them, and cancelDecoderRunnable() clears those
     * it cancels.
     */
    private volatile Future decodeFuture;
    private volatile Future outputFuture;

    public AudioDecoder() {
        mChannelConfig = CastContextProvider.getInstance().isFQAVersion() ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        EasyLog.c(TAG, "AudioDecoder: mChannelConfig ", mChannelConfig);

        if (!CastContextProvider.getInstance().isPcmVersion()) {
            init();
        } else {
            initPlayer();
        }
    }

    /**
     * Runs the input loop and then tears down the player and codec on the same pool task, so
     * teardown follows the last queued input.
     */
    private void decodeAndUnInit() {
        decode();
        unInit();
    }

    /**
     * Cancels only futures that are not done, with interruption, so a blocked takeAudio() can
     * throw InterruptedException. Finished futures are left in place until start() overwrites
     * them.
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
        // An interrupted takeAudio() leaves frame null, so the loop simply rechecks stopped. Null
        // and empty frames are skipped.
        while (!stopped.get()) {
            byte[] frame = null;
            try {
                frame = CastSinkTransportManager.get().takeAudio();
            } catch (InterruptedException e) {
                EasyLog.e(TAG, "takeAudio InterruptedException ", e);
            }

            if (frame != null && frame.length != 0) {
                try {
                    onAudioFrameInput(frame, 0, frame.length);
                } catch (IllegalStateException e) {
                    EasyLog.e(TAG, "onAudioFrameIn IllegalStateException ", e);
                }
            }
        }
        EasyLog.h(TAG, "decode end");
    }


    /**
     * Same setup as the PCM path, plus a codec created on first use and configured for 44100 Hz,
     * 2-channel ADTS AAC. An IOException from creation is only logged.
     */
    private void init() {
        EasyLog.h(TAG, "initDecoder");
        if (mPlayer != null) {
            mPlayer.release();
        }

        mPlayer = new PcmAudioTrack(KEY_SAMPLE_RATE, mChannelConfig,
                AudioFormat.ENCODING_PCM_16BIT);
        mPlayer.start();

        try {
            if (mCodec == null) {
                mCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            }
            mCodec.stop();
        } catch (IOException e) {
            EasyLog.n(TAG, "initDecoder: createDecoderByType failed", e);
        }

        MediaFormat mediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, KEY_SAMPLE_RATE, KEY_CHANNEL_COUNT);
        // 加ADTS头 “0 不加，1 加”
        mediaFormat.setInteger(MediaFormat.KEY_IS_ADTS, 1);
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, 2);
        byte[] codecSpecificDataIndexes = {};
        ByteBuffer csd_0 = ByteBuffer.wrap(codecSpecificDataIndexes);
        mediaFormat.setByteBuffer("", csd_0);

        mCodec.configure(mediaFormat, null, null, 0);
        mCodec.start();
    }

    /**
     * Used in PCM mode, where no codec is created, so mCodec stays null and unInit() skips it.
     */
    private void initPlayer() {
        if (mPlayer != null) {
            mPlayer.release();
        }

        mPlayer = new PcmAudioTrack(KEY_SAMPLE_RATE, mChannelConfig,
                AudioFormat.ENCODING_PCM_16BIT);
        mPlayer.start();
    }

    /**
     * Waits without limit for a free input buffer, then queues the whole frame with a zero
     * timestamp. Any exception is logged and the frame is dropped.
     */
    private void onAudioFrameInput(byte[] buf, int offset, int length) {
        try {
            int inputBufferId = mCodec.dequeueInputBuffer(K_TIME_OUT_US);
            ByteBuffer inputBuffer = mCodec.getInputBuffer(inputBufferId);
            inputBuffer.clear();

            inputBuffer.put(buf, offset, length);
            mCodec.queueInputBuffer(inputBufferId, 0, length, 0, 0);
        } catch (Exception e) {
            EasyLog.e(TAG, "Exception ", e);
        }
    }

    /**
     * Runs on its own task alongside decode(), blocking until the codec emits output and writing
     * each decoded chunk to the player. One BufferInfo is reused because every dequeue refills it,
     * and exceptions are logged without ending the loop.
     */
    private void onAudioFrameOutput() {
        // after putting the data to cache buffer ，it is ready to read data.
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        while (!stopped.get()) {
            try {
                int dequeueIndex = mCodec.dequeueOutputBuffer(bufferInfo, K_TIME_OUT_US);
                ByteBuffer outputBuffer = mCodec.getOutputBuffer(dequeueIndex);
                final byte[] chunk = new byte[bufferInfo.size];
                outputBuffer.get(chunk); // 读取ByteBuffer的数据
                // Clearing resets position and limit before the buffer goes back to the codec.
                outputBuffer.clear(); // 读完buf要clear，给MediaCodec继续写输出
                mPlayer.write(chunk, 0, chunk.length);
                mCodec.releaseOutputBuffer(dequeueIndex, false); // 交出所有权
            } catch (Exception e) {
                EasyLog.e(TAG, "Exception ", e);
            }
        }
    }

    /**
     * PCM mode: frames need no decoding, so each non-empty frame is written directly to the
     * player. This task performs teardown itself once stopped is set.
     */
    private void onPcmFrameOutput() {
        EasyLog.h(TAG, "onPcmFrameOutput start");
        while (!stopped.get()) {
            byte[] frame = null;
            try {
                frame = CastSinkTransportManager.get().takeAudio();
            } catch (InterruptedException e) {
                EasyLog.e(TAG, "onPcmFrameOutput InterruptedException ", e);
            }

            if (frame != null && frame.length != 0) {
                try {
                    mPlayer.write(frame, 0, frame.length);
                } catch (IllegalStateException e) {
                    EasyLog.e(TAG, "onPcmFrameOutput IllegalStateException ", e);
                }
            }
        }
        EasyLog.h(TAG, "onPcmFrameOutput end");
        unInit();
    }

    /**
     * Releases the player and nulls it, then stops and releases the codec if one exists. An
     * exception is logged and skips any remaining step.
     */
    private void unInit() {
        try {
            if (null != mPlayer) {
                mPlayer.release();
                mPlayer = null;
            }
            if (null != mCodec) {
                mCodec.stop();
                mCodec.release();
            }
        } catch (Exception e) {
            EasyLog.d(TAG, "" + e);
        }
    }

    public boolean isRecordingPlaying() {
        return !stopped.get();
    }

    /**
     * Sets the flag before cancelling, so loops that wake from an interrupt see stopped and exit.
     */
    public void quit() {
        EasyLog.h(TAG, "exit AudioDecoder");
        stopped.set(true);
        cancelDecoderRunnable();
    }

    /**
     * Ignored after quit(). Otherwise any unfinished tasks from an earlier start() are cancelled
     * before new ones are posted for the current mode.
     */
    public void start() {
        if (stopped.get()) {
            EasyLog.d(TAG, "decode stopped");
            return;
        }

        cancelDecoderRunnable();

        if (!CastContextProvider.getInstance().isPcmVersion()) {
            decodeFuture = ThreadPoolUtils.postOnBackgroundThread(this::decodeAndUnInit);
            outputFuture = ThreadPoolUtils.postOnBackgroundThread(this::onAudioFrameOutput);
        } else {
            outputFuture = ThreadPoolUtils.postOnBackgroundThread(this::onPcmFrameOutput);
        }
    }
}
