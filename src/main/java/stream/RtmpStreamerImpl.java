/*
 * Runs one background thread per stream. The thread connects to an RTMP URL and publishes, then
 * loops: it reads PCM from the remote submix, feeds it to a MediaCodec AAC encoder and sends each
 * encoded buffer as an FLV audio tag. init sets the bitrate, sample rate and channel count that
 * the next startStream uses. The volatile running flag is shared by all three entry points:
 * startStream sets it, stop clears it and closes the current connection, and the worker clears it
 * when it ends. onDisconnect is called on every worker exit.
 */
package stream;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import com.vivo.upnpserver.rtmppusher.push.RtmpConnection;
import com.vivo.upnpserver.utils.Logger2;

import java.io.IOException;
import java.nio.ByteBuffer;

import callback.RtmpCallback;
import streaming.RtmpStreamer;

/**
 * Records the played audio (remote submix), encodes it to AAC and publishes it as RTMP audio
 * (FLV audio tags: 0xAF, then 0 and the codec config, or 1 and a frame).
 */
public class RtmpStreamerImpl implements RtmpStreamer {

    /**
     * Called from the worker thread: success, bitrate, failure and disconnect.
     */
    private final RtmpCallback callback;
    private int bitrate = 96000;
    private int sampleRate = 44100;
    private boolean stereo = true;
    /**
     * Volatile so that a stop() on another thread is seen by the worker's retry and encode loops.
     */
    private volatile boolean running;
    /**
     * Replaced on each connect retry, so stop() closes the connection that is actually in use.
     */
    private volatile RtmpConnection connection;
    private Thread thread;

    public RtmpStreamerImpl(RtmpCallback callback) {
        this.callback = callback;
    }

    @Override
    public void init(int bitrate, int sampleRate, boolean isStereo, String packageName) {
        this.bitrate = bitrate;
        this.sampleRate = sampleRate;
        this.stereo = isStereo;
    }

    @Override
    public synchronized void startStream(final String url, String packageName) {
        // A second start while a stream runs is ignored.
        if (running) {
            return;
        }
        running = true;
        thread = new Thread(() -> {
            RtmpConnection conn = new RtmpConnection();
            connection = conn;
            try {
                // DalroLorManager starts the server beside this stream: a refused connect is tried
                // again every half second, up to ten times
                for (int i = 1; ; i++) {
                    try {
                        conn.connect(url);
                        break;
                    } catch (java.net.ConnectException e) {
                        // On the tenth refusal, or after stop(), the exception goes to the outer
                        // catch and ends the stream.
                        if (i == 10 || !running) throw e;
                        conn.close();
                        Thread.sleep(500);
                        conn = new RtmpConnection();
                        connection = conn;
                    }
                }
                conn.publish();
                callback.onConnectionSuccess();
                callback.onNewBitrate(bitrate);
                streamAudio(conn);
            } catch (IOException | RuntimeException | InterruptedException e) {
                Logger2.error("RtmpStreamerImpl", "stream " + url, e);
                // After stop() the error is only logged, so a deliberate stop is not reported as a
                // failure.
                if (running) {
                    callback.onConnectionFailed(String.valueOf(e.getMessage()));
                }
            } finally {
                // Runs on every exit, whether by stop or by error, so each started stream gets
                // exactly one onDisconnect.
                conn.close();
                running = false;
                callback.onDisconnect();
            }
        }, "RtmpStreamer");
        thread.start();
    }

    /**
     * The FLV audio tag byte: AAC (10), 44 kHz, 16-bit, stereo; AAC always writes 0xAF.
     */
    private static final int AAC_TAG = 0xAF;

    private void streamAudio(RtmpConnection conn) throws IOException {
        int channelMask = stereo ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        // 16-bit PCM takes 2 bytes per channel: 4 for stereo, 2 for mono.
        int frameBytes = stereo ? 4 : 2;
        // getMinBufferSize returns a negative code on bad parameters; taking the max with 4096
        // keeps the size positive. For example, a minimum of 3528 becomes 4096.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT), 4096);
        // AudioRecord takes whole frames only
        bufferSize -= bufferSize % frameBytes;
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.REMOTE_SUBMIX, sampleRate, channelMask,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, stereo ? 2 : 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        // Matches the read buffer, so one full read can fit into one input buffer.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize);
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            record.startRecording();
            // Presentation times are microseconds since recording began.
            long startUs = System.nanoTime() / 1000;
            byte[] pcm = new byte[bufferSize];
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (running) {
                int read = record.read(pcm, 0, pcm.length);
                // A read of zero or an error code skips the input step, but pending output is
                // still drained below.
                int inIndex = read > 0 ? codec.dequeueInputBuffer(10000) : -1;
                if (inIndex >= 0) {
                    ByteBuffer input = codec.getInputBuffer(inIndex);
                    input.clear();
                    // Truncates if the codec's input buffer is smaller than the bytes read.
                    input.put(pcm, 0, Math.min(read, input.remaining()));
                    codec.queueInputBuffer(inIndex, 0, input.position(), System.nanoTime() / 1000 - startUs, 0);
                }
                int outIndex;
                // Timeout 0 drains ready output without blocking. Negative codes such as try-again
                // or format-changed end the drain.
                while ((outIndex = codec.dequeueOutputBuffer(info, 0)) >= 0) {
                    ByteBuffer output = codec.getOutputBuffer(outIndex);
                    boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                    // Two FLV header bytes plus the encoded payload.
                    byte[] tag = new byte[info.size + 2];
                    tag[0] = (byte) AAC_TAG;
                    // Packet type 0 carries the codec config (sequence header); 1 carries a raw
                    // AAC frame.
                    tag[1] = (byte) (config ? 0 : 1);
                    output.position(info.offset);
                    output.get(tag, 2, info.size);
                    codec.releaseOutputBuffer(outIndex, false);
                    // The config tag goes at time 0; frames go at milliseconds, e.g. 1500000 µs
                    // gives 1500.
                    conn.sendAudio(tag, tag.length, config ? 0 : (int) (info.presentationTimeUs / 1000));
                }
            }
        } finally {
            // Both are released on every exit, including exceptions from the encoder or the send.
            record.release();
            codec.release();
        }
    }

    @Override
    public void stop() {
        // The worker sees this at its next loop check and ends; it then clears running again and
        // calls onDisconnect.
        running = false;
        RtmpConnection conn = connection;
        if (conn != null) {
            conn.close();
        }
    }
}
