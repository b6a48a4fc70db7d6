/*
 * Decodes AAC audio on its own thread. It pulls frames from the sink transport's client-audio
 * queue, decodes them with a MediaCodec AAC decoder set up for ADTS input, and writes the 16-bit
 * PCM output to a PcmAudioTrack. run() calls init() once, then loops: it takes a frame, polling
 * every 10 ms while the queue returns null, and passes it to onFrame(). When quit() sets the
 * shared stopped flag, the loop ends and run() calls unInit(). onFrame() submits one input buffer
 * and then drains whatever output is ready, and mCount records how often no output was ready.
 */
package com.vivo.castsdk.sink.decoder;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.vivo.castmodule.PcmAudioTrack;
import com.vivo.castsdk.sink.transport.CastSinkTransportManager;
import com.vivo.easy.logger.EasyLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

@Deprecated
public class AACDecoder extends Thread {

    private static final String TAG = "AACDecoderHandler";
    private MediaCodec mDecoder;
    /**
     * Shared between this thread and callers of quit(). It ends the loops in run() and onFrame()
     * and is never reset in this class.
     */
    private final AtomicBoolean stopped = new AtomicBoolean(false);
    private PcmAudioTrack mPlayer;
    private static final int KEY_SAMPLE_RATE = 44100;
    private static final int KEY_CHANNEL_COUNT = 2;
    /**
     * Counts onFrame() calls whose first output dequeue found nothing ready. init() and unInit()
     * reset it to 0.
     */
    private int mCount = 0;

    /**
     * Replaces any earlier player, resets mCount, creates the decoder on first use, then
     * configures it for 44100 Hz, 2-channel AAC with ADTS headers and starts it. An IOException
     * from creation is only logged.
     */
    private void init() {
        EasyLog.h(TAG, "initDecoder");
        if (mPlayer != null) {
            mPlayer.release();
        }

        mPlayer = new PcmAudioTrack(KEY_SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        mPlayer.start();

        mCount = 0;

        try {
            if (mDecoder == null) {
                mDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            }
            mDecoder.stop();
        } catch (IOException e) {
            EasyLog.n(TAG, "initDecoder: createDecoderByType failed", e);
        }

        MediaFormat mediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, KEY_SAMPLE_RATE, KEY_CHANNEL_COUNT);
        mediaFormat.setInteger(MediaFormat.KEY_IS_ADTS, 1); // 表示是aac中的adts模式
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, 2);
        byte AAC_ESDS_ATTRIBUTE[] = {};
        ByteBuffer csd_0 = ByteBuffer.wrap(AAC_ESDS_ATTRIBUTE);
        mediaFormat.setByteBuffer("", csd_0);

        mDecoder.configure(mediaFormat, null, null, 0);
        mDecoder.start();
    }

    /**
     * Uses the buffer arrays fetched once at entry, so the indices the codec returns index
     * straight into them. The decoded output of a frame may appear in a later call, because this
     * call drains only what is ready within 10 µs.
     */
    private void onFrame(byte[] buf, int offset, int length) {
        ByteBuffer[] codecInputBuffers = mDecoder.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = mDecoder.getOutputBuffers();
        try {
            // put to ByteBuffer
            int inputBufIndex;
            // A 10 µs timeout repeated in a loop, so a stop request is noticed between attempts
            // rather than blocking indefinitely.
            do {
                inputBufIndex = mDecoder.dequeueInputBuffer(10);
            } while (!stopped.get() && inputBufIndex < 0);

            // A negative index here means the loop ended because stop was requested, so this frame
            // is dropped.
            if (inputBufIndex >= 0) {
                ByteBuffer inputBuf = codecInputBuffers[inputBufIndex];
                inputBuf.clear();
                inputBuf.put(buf, offset, length);

                final long ts = 0;
                mDecoder.queueInputBuffer(inputBufIndex, 0, length, ts, 0);
            } else {
                EasyLog.o(TAG, "inputBufIndex < 0, stopped:", stopped.get());
            }

            final int TIMEOUT_US = 10;
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // after put the data to ByteBuffer ，it is ready to read the data。
            int outputBufIndex = mDecoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);

            // Example: if the codec has produced nothing yet for this frame, mCount goes from 0 to
            // 1, and getCount() reports the running total.
            if (outputBufIndex < 0) {
                mCount++;
            }
            while (outputBufIndex >= 0) {
                ByteBuffer outBuf = codecOutputBuffers[outputBufIndex];

                // Sized from bufferInfo.size, which the dequeue call just filled for this index.
                final byte[] chunk = new byte[bufferInfo.size];
                outBuf.get(chunk); // 读取ByteBuffer的数据
                outBuf.clear(); // 读完buf要clear，给MediaCodec继续写输出
                mPlayer.write(chunk, 0, chunk.length);
                // Returns the buffer to the codec without rendering. The loop keeps draining until
                // a dequeue reports nothing ready with a negative index.
                mDecoder.releaseOutputBuffer(outputBufIndex, false);
                outputBufIndex = mDecoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            }

        } catch (Exception e) {
            EasyLog.d(TAG, e.toString());
        }
    }


    /**
     * Releases the player first, then stops and releases the decoder. An exception is logged and
     * skips the remaining steps, including the mCount reset.
     */
    private void unInit() {
        try {
            if (null != mPlayer) {
                mPlayer.release();
                mPlayer = null;
            }
            if (null != mDecoder) {
                mDecoder.stop();
                mDecoder.release();
            }
            mCount = 0;
        } catch (Exception e) {
            EasyLog.d(TAG, "" + e);
        }
    }


    public int getCount() {
        return mCount;
    }


    public boolean isRecordingPlaying() {
        return !stopped.get();
    }

    /**
     * Only raises the flag. The thread finishes its current poll or frame and then runs unInit()
     * itself.
     */
    public void quit() {
        EasyLog.h(TAG, "exit AudioDecoder");
        stopped.set(true);
    }

    @Override
    public void run() {
        init();
        while (!stopped.get()) {
            byte[] frame = CastSinkTransportManager.get().takeClientAudio();
            // takeClientAudio() can return null when nothing is queued, so this polls every 10 ms
            // until a frame arrives or quit() is called.
            while (!stopped.get() && frame == null) {
                frame = CastSinkTransportManager.get().takeClientAudio();
                try {
                    sleep(10);
                } catch (InterruptedException e) {
                    EasyLog.d(TAG, "run: e " + e);
                }
            }
            // Rechecks the flag so that a frame taken just as quit() ran is not decoded.
            if (frame != null && !stopped.get()) {
                onFrame(frame, 0, frame.length);
            }
        }
        unInit();
    }
}
