/*
 * One shared instance captures the playback of other apps (media, game and unknown usages) through
 * the MediaProjection, on Android 10 and later. A dedicated thread reads PCM blocks and hands each
 * one to ScreenShare.sendMirrorData as DATA_AUDIO, stamped with System.nanoTime in microseconds.
 * prepareAudioRecorder and stop are synchronized on the instance. The audioRecord field also
 * serves as the reader's run flag: stop clears it, and the loop ends after its current read.
 */
package com.evrebex.maxhub.screensharesdk.mirror.audio;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.os.Build;

import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;

/**
 * The mirror's sound: the phone's media playback, captured through the screen projection, sent
 * to the board as 16-bit stereo PCM beside the video.
 */
public class MirrorAudioManager {
    private static final String TAG = "MirrorAudioManager";
    private static final int SAMPLE_RATE = 44100;
    private static final MirrorAudioManager INSTANCE = new MirrorAudioManager();

    /**
     * Volatile because the read thread compares it with its own record on every pass.
     */
    private volatile AudioRecord audioRecord;
    private Thread readThread;

    public static MirrorAudioManager getInstance() {
        return INSTANCE;
    }

    /** Playback capture needs Android 10 and the record-audio grant. */
    public static boolean isNeedRecordAudio() {
        Context context = ScreenShare.getInstance().getContext();
        // Before ScreenShare.init the context is null, so this reports false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context != null
                && context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public synchronized void prepareAudioRecorder(MediaProjection projection) {
        // A call while a capture is running does nothing.
        if (audioRecord != null || projection == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        AudioFormat format = new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setSampleRate(SAMPLE_RATE).setChannelMask(AudioFormat.CHANNEL_IN_STEREO).build();
        AudioPlaybackCaptureConfiguration capture = new AudioPlaybackCaptureConfiguration.Builder(projection)
                .addMatchingUsage(AudioAttributes.USAGE_MEDIA).addMatchingUsage(AudioAttributes.USAGE_GAME)
                .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN).build();
        // getMinBufferSize can return a negative error code. Math.max with 4096 keeps the buffer
        // at least 4096 bytes, so an error of -2 gives 4096.
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        try {
            final AudioRecord record = new AudioRecord.Builder().setAudioFormat(format)
                    .setBufferSizeInBytes(Math.max(bufferSize, 4096)).setAudioPlaybackCaptureConfig(capture).build();
            record.startRecording();
            // The field is set only after startRecording succeeds, so a start that throws leaves
            // audioRecord null.
            audioRecord = record;
            readThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buffer = new byte[Math.max(bufferSize, 4096)];
                    // The loop runs only while this record is still the current one. stop, which
                    // clears the field, ends it.
                    while (audioRecord == record) {
                        int read = record.read(buffer, 0, buffer.length);
                        if (read > 0) {
                            // At 16-bit stereo one frame is 4 bytes, so a 4096-byte read holds
                            // 1024 frames, about 23 ms at 44100 Hz. sendMirrorData writes the
                            // bytes out before returning, so the buffer can be reused for the next
                            // read.
                            ScreenShare.getInstance().sendMirrorData(ScreenShare.DATA_AUDIO, buffer, read,
                                    System.nanoTime() / 1000);
                        } else if (read < 0) {
                            // A negative read is an AudioRecord error code, and it ends the
                            // thread.
                            break;
                        }
                    }
                }
            }, "MirrorAudio");
            readThread.start();
        } catch (RuntimeException e) {
            // SecurityException or an unsupported capture: the mirror goes on without sound
            RLog.e(TAG, "prepareAudioRecorder: " + e);
        }
    }

    public synchronized void stop() {
        AudioRecord record = audioRecord;
        // Clearing the field first makes the read loop's identity check fail, so the thread exits
        // once its blocking read returns.
        audioRecord = null;
        if (record != null) {
            try {
                record.stop();
            } catch (IllegalStateException e) {
                RLog.e(TAG, "stop: " + e);
            }
            record.release();
        }
        readThread = null;
    }
}
