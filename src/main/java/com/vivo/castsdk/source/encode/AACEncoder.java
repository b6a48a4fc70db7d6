/*
 * Encodes raw PCM buffers to AAC with a MediaCodec encoder and hands each encoded frame, prefixed
 * with a 7-byte header from AdtsUtil, to an OnFrameListener. init copies sample rate, channel
 * count and buffer size from a config map, and start builds and starts the codec with those
 * values. putData feeds one input buffer and drains every ready output, and stop shuts the codec
 * down. init must run before start for the config to apply, and putData needs start to have
 * created mEncoder first.
 */
package com.vivo.castsdk.source.encode;

import com.vivo.castmodule.AdtsUtil;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.vivo.easy.logger.EasyLog;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;

public class AACEncoder implements IEncoder {
    private static final String TAG = "AACEncoder";
    /**
     * Consecutive silent buffers tolerated before putData starts dropping them; the check lets
     * seven through.
     */
    private static final int SEND_SILENCE_FRAME_SUM = 6;
    private MediaCodec mEncoder;
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private OnFrameListener mListener;
    private int mSampleRateInHz = 44100;
    /**
     * Used as a channel count in createAudioFormat, not as an AudioFormat channel mask;
     * AudioRecordManager passes 1 or 2.
     */
    private int mChannelConfig = 2;
    private int mBufferSizeInBytes = 16384;
    private int mSilenceFrameCount = 0;

    private void addADTStoPacket(byte[] packet, int packetLen) {
        // fill in ADTS data
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF9;
        packet[2] = (byte) 0x50;
        packet[3] = (byte) (0x80 + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }


    public AACEncoder() {
        super();
    }

    @Override
    public void init(Map<String, Integer> config) {
        Integer rateInHz = config.get(AudioRecordManager.KEY_RATE_IN_HZ);
        if (rateInHz != null) {
            mSampleRateInHz = rateInHz;
        }
        Integer channelConfig = config.get(AudioRecordManager.KEY_CHANNEL_CONFIG);
        if (channelConfig != null) {
            mChannelConfig = channelConfig;
        }
        Integer bufferSizeInBytes = config.get(AudioRecordManager.KEY_MIN_BUFFER_SIZE);
        if (bufferSizeInBytes != null) {
            mBufferSizeInBytes = bufferSizeInBytes;
        }
    }

    @Override
    public void putData(byte[] data, int len) {
        // When AudioUtils.testSilence reports true the buffer counts as silent. With the counter
        // at 0 to 6 it is still encoded and the count rises, so the seventh silent buffer in a row
        // leaves it at 7. The eighth and later return here until a buffer that tests false resets
        // it.
        boolean needPush = AudioUtils.testSilence(data, len);
        if (needPush) {
            if (mSilenceFrameCount > SEND_SILENCE_FRAME_SUM) {
                return;
            }
            mSilenceFrameCount++;
        } else {
            mSilenceFrameCount = 0;
        }

        long kTimeOutUs = 100000;
        // Waits at most 100 ms for a free input buffer; if none comes the data is dropped and only
        // logged, but ready output is still drained below.
        int inputBufferIndex = mEncoder.dequeueInputBuffer(kTimeOutUs);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = mEncoder.getInputBuffer(inputBufferIndex);
            inputBuffer.clear();
            inputBuffer.put(data);
            inputBuffer.limit(len);
            long presentationTimeUs = System.nanoTime();
            mEncoder.queueInputBuffer(inputBufferIndex, 0, len, presentationTimeUs, 0);
        } else {
            EasyLog.o(TAG, "putData inputBufferIndex:", inputBufferIndex);
        }

        // A zero timeout polls without blocking, and the loop keeps pulling until the codec
        // returns a negative index for no ready output.
        int outputBufferIndex = mEncoder.dequeueOutputBuffer(mBufferInfo, 0);
        while (outputBufferIndex >= 0) {
            int outBufferSize = mBufferInfo.size;
            ByteBuffer outBuffer = mEncoder.getOutputBuffer(outputBufferIndex);
            outBuffer.position(mBufferInfo.offset);
            outBuffer.limit(mBufferInfo.offset + outBufferSize);
            // Seven extra bytes at the front hold the header AdtsUtil.fillHeader writes, and the
            // encoded bytes are copied in after it; a 371-byte AAC frame yields a 378-byte array.
            byte[] outData = new byte[outBufferSize + 7];
            AdtsUtil.fillHeader(outData);
            outBuffer.get(outData, 7, outBufferSize);
            outBuffer.position(mBufferInfo.offset);
            if (mListener != null) {
                mListener.onFrame(outData);
            }
            // Returns the buffer to the codec; without this the encoder would run out of output
            // buffers.
            mEncoder.releaseOutputBuffer(outputBufferIndex, false);
            outputBufferIndex = mEncoder.dequeueOutputBuffer(mBufferInfo, 0);
        }
    }

    @Override
    public void start(OnFrameListener listener) throws IOException {
        mListener = listener;
        // Prepares AdtsUtil with the same rate and channels the codec uses, so the headers written
        // in putData match the stream.
        AdtsUtil.initAdts(mSampleRateInHz, mChannelConfig);
        mEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);

        MediaFormat mediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, mSampleRateInHz,
                mChannelConfig);
        mediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 96000);
        // With the default 16384-byte buffer this allows 32768 bytes per input, twice the recorder
        // buffer size passed in through init.
        int maxInputSize = mBufferSizeInBytes * 2;
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxInputSize);
        mEncoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mEncoder.start();
    }

    @Override
    public void stop() {
        if (mEncoder != null) {
            try {
                // MediaCodec.stop throws IllegalStateException when the codec is in a state where
                // stopping is not allowed; that is logged and release still runs, so the codec's
                // resources are freed.
                mEncoder.stop();
            } catch (IllegalStateException e) {
                EasyLog.n(TAG, "stop aac encoder exception", e);
            }
            mEncoder.release();
        }

        mListener = null;
    }
}
