/*
 * Holds one platform MediaPlayer at a time. openVideo releases the old player, builds a new one
 * that forwards each callback to the listener, and prepares it asynchronously. The prepared flag
 * gates start, pause, seek and the position queries until onPrepared fires. Play-state changes go
 * out through notifyPlaying on start, pause, completion, error and when a playing player is
 * released. setPlayerListener, setDisplay and setVideoPath come before openVideo; a later
 * setDisplay also reaches the live player.
 */
package media;

import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.vivo.upnpserver.utils.Logger2;

import listener.PlayerListener;
import player.PlayerControl;

/**
 * The platform MediaPlayer behind the local video player: opens a path once a surface is there,
 * reports its events to one PlayerListener, and keeps the buffer percentage and screen mode.
 */
public class MediaPlayerWrapper implements PlayerControl {
    private static final String TAG = "MediaPlayerWrapper";
    private MediaPlayer mediaPlayer;
    private PlayerListener listener;
    private SurfaceHolder display;
    private String path;
    private boolean prepared;
    private int bufferPercentage;
    /**
     * 1 is the default or portrait mode, and 2 is landscape, as setOrientation sets them.
     */
    private int screenMode = 1;

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
        // The holder is kept so the next openVideo attaches it; a live player gets it now too.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    public void setVideoPath(String path) {
        this.path = path;
    }

    /** ORIENTATION_LANDSCAPE gives screen mode 2, anything else 1. */
    public void setOrientation(int orientation) {
        screenMode = orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
    }

    public void openVideo() {
        // Without a path nothing happens, and any current player is kept.
        if (path == null) {
            return;
        }
        // Releasing first keeps only one player alive. If the old player was playing, the listener
        // hears that it stopped.
        release();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build());
            mediaPlayer.setOnPreparedListener(mp -> {
                // Only from here on do start, seek and the queries reach the player.
                prepared = true;
                if (listener != null) {
                    listener.onPrepared(mp);
                }
            });
            mediaPlayer.setOnCompletionListener(mp -> {
                notifyPlaying(false);
                if (listener != null) {
                    listener.onCompletion(mp);
                }
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                notifyPlaying(false);
                if (listener != null) {
                    listener.onError(mp, what, extra);
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            });
            mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
                bufferPercentage = percent;
                if (listener != null) {
                    listener.onBufferingUpdate(mp, percent);
                }
            });
            mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
                if (listener != null) {
                    listener.onVideoSizeChanged(mp, width, height);
                }
            });
            if (display != null) {
                mediaPlayer.setDisplay(display);
            }
            mediaPlayer.setDataSource(path);
            // prepareAsync returns at once; the player becomes usable only when onPrepared runs.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger2.e(TAG, "openVideo " + path + ": " + e);
            if (listener != null) {
                // On failure the listener gets MEDIA_ERROR_UNKNOWN with extra 0. prepared stays
                // false, so the controls do nothing until the next openVideo.
                listener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void notifyPlaying(boolean playing) {
        if (listener != null) {
            listener.onPlayStateChanged(playing);
            // Playing maps to state 1 and stopped to 0, the values PlayerListener reads as taking
            // or giving back audio focus.
            listener.onStateChanged(playing ? 1 : 0);
        }
    }

    @Override
    public void start() {
        // A start before onPrepared is dropped, not queued.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
            notifyPlaying(true);
        }
    }

    @Override
    public void pause() {
        // The isPlaying check keeps the listener from hearing "stopped" twice.
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            notifyPlaying(false);
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    @Override
    public int getDuration() {
        // Reports 0 until the player is prepared.
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int positionMs) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(positionMs);
        }
    }

    @Override
    public int getBufferPercentage() {
        // This is the last percentage reported. reset clears it, but release leaves it as it was.
        return bufferPercentage;
    }

    @Override
    public int getScreenMode() {
        return screenMode;
    }

    public void reset() {
        prepared = false;
        // The player object survives reset, but with prepared false every control is a no-op until
        // openVideo.
        bufferPercentage = 0;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    public void release() {
        prepared = false;
        if (mediaPlayer != null) {
            // isPlaying is read before release, because a released player can no longer be
            // queried.
            boolean wasPlaying = mediaPlayer.isPlaying();
            mediaPlayer.release();
            mediaPlayer = null;
            if (wasPlaying) {
                notifyPlaying(false);
            }
        }
    }
}
