package listener;

import android.media.MediaPlayer;

/**
 * Events of the local video player: the platform player's callbacks, plus the play state and the
 * audio-focus state (1 playing: take focus, 0 stopped: give it back).
 */
public interface PlayerListener {
    void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height);

    void onBufferingUpdate(MediaPlayer mediaPlayer, int percent);

    void onCompletion(MediaPlayer mediaPlayer);

    void onPrepared(MediaPlayer mediaPlayer);

    void onError(MediaPlayer mediaPlayer, int what, int extra);

    void onPlayStateChanged(boolean playing);

    void onStateChanged(int what);
}
