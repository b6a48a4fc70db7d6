/*
 * Encodes raw PCM buffers into AAC and passes each encoded frame to a FrameListener, with 7 bytes
 * reserved at the front for an ADTS header. sendParameters sets the sample rate, channel count and
 * buffer size. sendControlMessage then builds and starts the MediaCodec from those values, so it
 * must run after any parameter change and before sendData. sendData feeds one input buffer and
 * then drains every ready output buffer in the same call. stop releases the codec and drops the
 * listener.
 */
package com.vivo.castmodule;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.vivo.easy.logger.EasyLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

public class AacEncoder implements DataSink {
    private MediaCodec codec;
    private FrameListener frameListener;
    /**
     * Reused for every dequeueOutputBuffer call; each call overwrites its offset and size before
     * they are read.
     */
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private int sampleRate = 44100;
    private int channelConfig = 2;
    /**
     * Doubled into KEY_MAX_INPUT_SIZE, so with this default the codec accepts inputs of up to
     * 16384 * 2 = 32768 bytes.
     */
    private int minBufferSize = 8192 * 2;
    private int silentFrameCount = 0;

    @Override
    public void sendParameters(Map params) {
        Integer rate = (Integer) params.get("KEY_RATE_IN_HZ");
        if (rate != null) {
            sampleRate = rate;
        }
        Integer channel = (Integer) params.get("KEY_CHANNEL_CONFIG");
        if (channel != null) {
            channelConfig = channel;
        }
        Integer bufferSize = (Integer) params.get("KEY_MIN_BUFFER_SIZE");
        if (bufferSize != null) {
            minBufferSize = bufferSize;
        }
    }

    @Override
    public void stop() {
        if (codec != null) {
            try {
                // MediaCodec.stop throws IllegalStateException when the codec is not in a started
                // state; that is logged, and release still runs.
                codec.stop();
            } catch (IllegalStateException e) {
                EasyLog.warn("AACEncoder", "stop aac encoder exception", e);
            }
            codec.release();
        }
        frameListener = null;
    }

    @Override
    public void sendData(byte[] buffer, int length) {
        final boolean isSilent = ByteArrayUtil.isAllZero(buffer, length);
        // 连续静音帧超过一定数量后不再编码
        if (isSilent && silentFrameCount > 6) {
            return;
        }
        // Counting example: seven all-zero buffers in a row are still encoded, and the counter
        // reaches 7. The eighth is dropped, and so is every silent buffer after it, until a
        // non-zero buffer resets the counter to 0. A dropped call also skips the output drain.
        if (isSilent) {
            silentFrameCount++;
        } else {
            silentFrameCount = 0;
        }
        // Waits up to 100 ms, because the timeout is in microseconds. If no input buffer frees up,
        // this PCM buffer is logged and lost, but the output is still drained below.
        int inputBufferIndex = codec.dequeueInputBuffer(100_000);
        if (inputBufferIndex >= 0) {// input buffer
            ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferIndex);
            inputBuffer.clear();
            inputBuffer.put(buffer);
            inputBuffer.limit(length);
            codec.queueInputBuffer(inputBufferIndex, 0, length, System.nanoTime(), 0);
        } else {
            EasyLog.warn("AACEncoder", "putData inputBufferIndex:", inputBufferIndex);
        }

        // output buffer
        int outputBufferIndex;
        // A timeout of 0 makes the drain non-blocking; any negative index, including the try-again
        // and format-change codes, ends the loop.
        while ((outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0)) >= 0) {
            int outPacketSize = bufferInfo.size;//编码后的
            ByteBuffer outputBuffer = codec.getOutputBuffer(outputBufferIndex);
            outputBuffer.position(bufferInfo.offset);
            outputBuffer.limit(bufferInfo.offset + outPacketSize);
            // The payload is copied in after the first 7 bytes, leaving that prefix for
            // fillHeader.
            byte[] outData = new byte[outPacketSize + 7];
            AdtsUtil.fillHeader(outData);
            outputBuffer.get(outData, 7, outPacketSize);
            outputBuffer.position(bufferInfo.offset);
            if (frameListener != null) {
                frameListener.onFrame(outData);
            }
            // The buffer goes back to the codec only after the listener returns; the listener
            // holds its own byte array copy.
            codec.releaseOutputBuffer(outputBufferIndex, false);
        }
    }

    @Override
    public void sendControlMessage(FrameListener frameListener) throws IOException {
        this.frameListener = frameListener;
        AdtsUtil.initAdts(sampleRate, channelConfig);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelConfig);
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 96000);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, minBufferSize * 2);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
    }
}
