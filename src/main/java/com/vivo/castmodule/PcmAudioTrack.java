/*
 * Wraps one AudioTrack on the music stream in streaming mode: build it, call start, feed PCM bytes
 * through write, then release. Write only passes data on while the track is playing, so bytes
 * written before start are dropped.
 */
package com.vivo.castmodule;

import android.media.AudioManager;
import android.media.AudioTrack;

/** Plays the decoded PCM audio of the source in streaming mode. */
public class PcmAudioTrack {
    private final AudioTrack track;

    public PcmAudioTrack(int sampleRate, int channelConfig, int encoding) {
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding);
        // Floors the buffer at 4096 bytes, so a smaller minimum or a negative error code from
        // getMinBufferSize still yields 4096.
        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, encoding,
                Math.max(bufferSize, 4096), AudioTrack.MODE_STREAM);
    }

    public void start() {
        if (track.getState() == AudioTrack.STATE_INITIALIZED) {
            track.play();
        }
    }

    public void write(byte[] data, int offset, int size) {
        if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            track.write(data, offset, size);
        }
    }

    public void release() {
        if (track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
            track.stop();
        }
        track.release();
    }
}
