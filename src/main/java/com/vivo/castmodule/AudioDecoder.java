/*
 * Plays cast audio taken from the DataPipe through a PcmAudioTrack, either decoding ADTS AAC with
 * a MediaCodec first or writing the bytes straight through as PCM, chosen by isPcmVersion both in
 * the constructor and in start. The constructor builds the track (plus the codec in AAC mode), and
 * start posts background tasks: in AAC mode decode feeds codec input while playAAC drains codec
 * output into the track; in PCM mode a single playPcm task writes input directly. One shared stop
 * flag ends every loop and is never cleared, so an instance runs once; decode or playPcm call
 * release when their loop ends.
 */
package com.vivo.castmodule;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.easy.logger.EasyLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioDecoder {
    private MediaCodec mCodec;
    /**
     * Set only by stopDecoding; once true, start refuses to run again and all worker loops exit at
     * their next check.
     */
    private final AtomicBoolean mStopFlag = new AtomicBoolean(false);
    /**
     * Volatile because start and stopDecoding replace or cancel these from the caller's thread
     * while the tasks run elsewhere.
     */
    private volatile Future mDecodeFuture;
    private volatile Future mPlayerFuture;
    private PcmAudioTrack mPlayer;
    /**
     * Channel layout for the output track: stereo when isFQAVersion is true, mono otherwise.
     */
    private int mChannelConfig = CastContextProvider.getInstance().isFQAVersion() ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;

    public AudioDecoder() {
        EasyLog.debug("AudioDecoder", "AudioDecoder: mChannelConfig ", mChannelConfig);
        if (!CastContextProvider.getInstance().isPcmVersion()) {
            initDecoder();
        } else {
            initPlayer();
        }
    }

    private void initPlayer() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        // The track plays 44100 Hz, 16-bit PCM in the layout from mChannelConfig.
        mPlayer = new PcmAudioTrack(44100, mChannelConfig, AudioFormat.ENCODING_PCM_16BIT);
        mPlayer.start();
    }

    private void playAAC() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (!mStopFlag.get()) {
            try {
                // A timeout of -1 blocks until the codec produces output; any exception is logged
                // and the loop simply tries again.
                int outputIndex = mCodec.dequeueOutputBuffer(info, -1);
                ByteBuffer outputBuffer = mCodec.getOutputBuffer(outputIndex);
                // Only info.size bytes are valid, so exactly that many are copied out before the
                // buffer goes back to the codec.
                byte[] outData = new byte[info.size];
                outputBuffer.get(outData);
                outputBuffer.clear();
                // 播放解码后的 PCM 数据
                mPlayer.write(outData, 0, outData.length);
                // False means nothing is rendered to a surface; the buffer is just returned for
                // reuse.
                mCodec.releaseOutputBuffer(outputIndex, false);
            } catch (Exception e) {
                EasyLog.error("AudioDecoder", "Exception ", e);
            }
        }
    }

    private void playPcm() {
        EasyLog.info("AudioDecoder", "onPcmFrameOutput start");
        while (!mStopFlag.get()) {
            byte[] bytes = null;
            try {
                // Blocks for the next chunk; an interrupt from cancel(true) leaves bytes null, and
                // the loop then rechecks the stop flag.
                bytes = DataPipe.getInstance().takeInput();
            } catch (InterruptedException e) {
                EasyLog.error("AudioDecoder", "onPcmFrameOutput InterruptedException ", e);
            }
            if (bytes != null && bytes.length != 0) {
                try {
                    mPlayer.write(bytes, 0, bytes.length);
                } catch (IllegalStateException e) {
                    EasyLog.error("AudioDecoder", "onPcmFrameOutput IllegalStateException ", e);
                }
            }
        }
        EasyLog.info("AudioDecoder", "onPcmFrameOutput end");
        // This task owns teardown in PCM mode, releasing the track after its loop ends.
        release();
    }

    private void release() {
        try {
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            if (mCodec != null) {
                mCodec.stop();
                mCodec.release();
            }
        } catch (Exception e) {
            EasyLog.error("AudioDecoder", "unInit: e " + e);
        }
    }

    public boolean isRunning() {
        return !mStopFlag.get();
    }

    public void stopDecoding() {
        EasyLog.info("AudioDecoder", "exit AudioDecoder");
        // The flag is set before the futures are cancelled so that interrupted loops see it and
        // exit instead of blocking again.
        mStopFlag.set(true);
        clearFuture();
    }

    public void start() {
        // A stopped decoder cannot be restarted; a new instance is needed.
        if (mStopFlag.get()) {
            EasyLog.error("AudioDecoder", "decode stopped");
            return;
        }
        // Cancels tasks from an earlier start so two loops never read the same pipe at once.
        clearFuture();
        if (!CastContextProvider.getInstance().isPcmVersion()) {
            // The two tasks run concurrently on the shared codec, one queuing input and one
            // draining output.
            mDecodeFuture = ThreadPoolUtils.postOnBackgroundThread(this::decode);
            mPlayerFuture = ThreadPoolUtils.postOnBackgroundThread(this::playAAC);
        } else {
            mPlayerFuture = ThreadPoolUtils.postOnBackgroundThread(this::playPcm);
        }
    }

    private void clearFuture() {
        // Finished futures are left in place; only running ones are cancelled and cleared.
        if (mDecodeFuture != null && !mDecodeFuture.isDone()) {
            mDecodeFuture.cancel(true);
            mDecodeFuture = null;
            EasyLog.warn("AudioDecoder", "decodeFuture cancel");
        }
        if (mPlayerFuture != null && !mPlayerFuture.isDone()) {
            mPlayerFuture.cancel(true);
            mPlayerFuture = null;
            EasyLog.warn("AudioDecoder", "outputFuture cancel");
        }
    }

    private void decode() {
        EasyLog.info("AudioDecoder", "decode start");
        while (!mStopFlag.get()) {
            byte[] bytes = null;
            try {
                bytes = DataPipe.getInstance().takeInput();
            } catch (InterruptedException e) {
                EasyLog.error("AudioDecoder", "takeAudio InterruptedException ", e);
            }
            if (bytes != null && bytes.length != 0) {
                try {
                    queueData(bytes, 0, bytes.length);
                } catch (IllegalStateException e) {
                    EasyLog.error("AudioDecoder", "onAudioFrameIn IllegalStateException ", e);
                }
            }
        }
        EasyLog.info("AudioDecoder", "decode end");
        // In AAC mode the input task owns teardown, stopping and releasing both the codec and the
        // track.
        release();
    }

    private void initDecoder() {
        EasyLog.info("AudioDecoder", "initDecoder");
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new PcmAudioTrack(44100, mChannelConfig, AudioFormat.ENCODING_PCM_16BIT);
        mPlayer.start();
        try {
            // An existing codec is reused, and stop returns it to the uninitialized state so
            // configure can be called again.
            if (mCodec == null) {
                mCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            }
            mCodec.stop();
        } catch (IOException e) {
            EasyLog.warn("AudioDecoder", "initDecoder: createDecoderByType failed", e);
        }
        // AAC-LC at 44100 Hz with two channels, with ADTS headers expected on the input.
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        format.setInteger(MediaFormat.KEY_IS_ADTS, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        byte[] bytes = {(byte) 0x11, (byte) 0x90};
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        // Codec-specific data is supplied as a fixed two-byte value.
        format.setByteBuffer("csd-0", bb);
        mCodec.configure(format, null, null, 0);
        mCodec.start();
    }

    private void queueData(byte[] data, int from, int length) {
        try {
            // -1 blocks until an input buffer is free; any failure is logged and the chunk is
            // dropped.
            int index = mCodec.dequeueInputBuffer(-1);
            ByteBuffer inBuffer = mCodec.getInputBuffer(index);
            inBuffer.clear();
            // 推进去
            inBuffer.put(data, from, length);
            // Each chunk is queued with presentation time 0 and no flags.
            mCodec.queueInputBuffer(index, 0, length, 0, 0);
        } catch (Exception e) {
            EasyLog.error("AudioDecoder", "Exception ", e);
        }
    }
}
