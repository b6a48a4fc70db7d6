/*
 * Embeds a video surface and a controller inside a gesture-aware frame and drives a
 * MediaPlayerWrapper through them. Construction inflates the layout, creates the player and hooks
 * the surface. Once the surface exists, the player gets its display and opens the video. When the
 * surface is destroyed, the current position is saved, and the next prepare seeks back to it.
 * Audio focus is requested or abandoned from the player's state callbacks. Focus loss and gain go
 * through stopPlayback and startPlayback, which share the shouldResume, startPending, focusLost
 * and playingBeforeLoss flags.
 */
package com.vivo.upnpserver.player.video;

import media.MediaPlayerWrapper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.player.VideoInfo;
import com.vivo.upnpserver.player.bean.IVideoInfo;
import com.vivo.upnpserver.player.view.UPVideoBehaviorView;
import com.vivo.upnpserver.player.view.UPVideoControllerView;
import com.vivo.upnpserver.utils.Logger2;

import listener.PlayerListener;
import listener.VideoControlListener;

/**
 *
 * @Description: Video player.
 */
public class UPPlayer extends UPVideoBehaviorView {

    private static final String TAG = "UPPlayer";

    private MediaPlayerWrapper player;
    private SurfaceView surfaceView;
    private UPVideoControllerView controllerView;

    private int videoWidth;
    private int videoHeight;

    /**
     * Set only when stopPlayback actually pauses a playing video; startPlayback resumes only while
     * it is set and then clears it, so it never starts a video that was not playing when stopped.
     */
    private boolean shouldResume;
    /**
     * Mark player play status.
     */
    private boolean startPending;

    /**
     * Mark player lost audio focus.
     */
    private boolean focusLost;

    /**
     * Mark player playing before lossing focus.
     */
    private boolean playingBeforeLoss;

    /**
     * Permanent and transient loss both snapshot the playing state before stopPlayback pauses,
     * because stopPlayback trusts that snapshot while focusLost is set; other changes, such as
     * ducking, fall to default and are ignored.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            Logger2.i(TAG, "mAudioFocusListener,focusChange = " + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    focusLost = true;
                    playingBeforeLoss = player.isPlaying();
                    stopPlayback();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    focusLost = false;
                    startPlayback();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Assigned after the base constructor has already rejected non-Activity contexts, so the
     * Activity cast in onCompletion holds.
     */
    private Context context;

    public UPPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The base constructor has run its own initBehavior first, so audioManager is set before
        // any player state callback uses it.
        initBehavior();
    }

    public UPPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initBehavior();
    }

    private void initBehavior() {
        Logger2.i(TAG, "init.");
        LayoutInflater.from(getContext()).inflate(R.layout.vmail_video_layout_player, this);
        surfaceView = findViewById(R.id.surface);
        controllerView = findViewById(R.id.controller_view);
        // Must follow the findViewById calls, because initPlayer hands the new player to
        // controllerView.
        initPlayer();
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Logger2.i(TAG, "surfaceCreated: ");
                // The frame size when the surface first appears is kept as the portrait size that
                // onConfigurationChanged restores.
                videoWidth = getWidth();
                videoHeight = getHeight();
                if (player != null) {
                    player.setDisplay(holder);
                    // Opening here means prepare runs only after a display is attached, and each
                    // recreated surface opens the video again.
                    prepare();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Logger2.i(TAG, "surfaceChanged: ");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Logger2.i(TAG, "surfaceDestroyed: getCurrentPosition=" + player.getCurrentPosition());
                // Example: the surface is destroyed at position 42000; when surfaceCreated later
                // reopens the video, onPrepared seeks back to 42000.
                savedPosition = player.getCurrentPosition();

            }
        });
        afterInit();
    }


    /**
     * Do nothing. after view init complete
     */
    public void afterInit() {

    }

    /**
     * Starts at 0, so the first prepare seeks to the beginning.
     */
    private int savedPosition;

    private void initPlayer() {
        player = new MediaPlayerWrapper();
        player.setPlayerListener(new PlayerListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mediaPlayer, int i, int i1) {
                Logger2.i(TAG, "onVideoSizeChanged: ");
            }

            @Override
            public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
            }

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Logger2.i(TAG, "onCompletion!");
                // Pending controller callbacks are dropped before the host Activity is finished,
                // which closes the screen when the video completes.
                controllerView.removePendingCallbacks();
                ((Activity) context).finish();
            }

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                Logger2.i(TAG, "onPrepared: " + startPending);
                // startPending is set by stopPlayback when nothing was playing, for example if the
                // screen stopped while the video was still preparing; the prepared video then
                // stays paused, and the flag is cleared for the next prepare.
                if (!startPending) {
                    player.start();
                    focusLost = false;
                }
                startPending = false;
                controllerView.updatePlayButton();
                controllerView.showControlsWithCutout();
                player.seekTo(savedPosition);
            }

            @Override
            public void onError(MediaPlayer mediaPlayer, int i, int i1) {
                Logger2.i(TAG, "onError: what=" + i);
                controllerView.handlePlaybackError();
            }


            @Override
            public void onPlayStateChanged(boolean playing) {

            }

            @Override
            public void onStateChanged(int what) {
                // A value of 1 requests focus for the music stream, and 0 abandons it; any other
                // value is ignored.
                switch (what) {
                    case 1: {
                        Logger2.i(TAG, " requestAudioFocus ");
                        audioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC,
                                AudioManager.AUDIOFOCUS_GAIN);
                    }
                    break;
                    case 0: {
                        Logger2.i(TAG, " abandonAudioFocus ");
                        audioManager.abandonAudioFocus(mAudioFocusListener);
                    }
                    break;
                }
            }
        });
        controllerView.setMediaPlayer(player);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait restores the size captured in surfaceCreated, and every other orientation fills
        // the parent.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.getLayoutParams().width = videoWidth;
            this.getLayoutParams().height = videoHeight;
        } else {
            this.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            this.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    public void prepare() {
        player.openVideo();
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {

        return super.onDown(motionEvent);
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {

        return super.onScroll(motionEvent, motionEvent1, v, v1);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        Logger2.i(TAG, " onSingleTapUp");
        controllerView.toggleControls();
        return super.onSingleTapUp(motionEvent);
    }

    /**
     * hide controls.
     */
    public void hideControls() {
        if (controllerView != null) {
            controllerView.hideControlsAnimated(false);
        }
    }


    public void LifecycleOnDestroy() {
        Logger2.i(TAG, " onDestroy");
        // The player is released first; then controller callbacks are removed and the controls are
        // hidden without animation.
        player.release();
        controllerView.removePendingCallbacks();
        release();
        if (controllerView.isShowing()) {
            controllerView.hideControlsAnimated(false);
        }
    }

    public void release() {

    }

    /**
     * Set the callback that will be called on control.
     *
     * @param listener
     */
    public void setOnVideoControlListener(VideoControlListener listener) {
        controllerView.setOnVideoControlListener(listener);
    }

    /**
     * Set the video info and path.
     *
     * @param videoInfo
     */
    public void setPath(IVideoInfo videoInfo) {
        // A null info leaves the current video and controller untouched.
        if (videoInfo == null) {
            return;
        }
        // Reset clears the previous source before the new path is set on the player.
        player.reset();
        String path = videoInfo.getVideoPath();

        controllerView.setVideoInfo(videoInfo);
        player.setVideoPath(path);
        Logger2.i(TAG, " setPath videoPath=" + path);
    }

    /**
     * Cast incoming orientation to player orientation.
     *
     * @param screenOrientation
     */
    public void setVideoOritation(int screenOrientation) {
        if (player != null) {
            player.setOrientation(screenOrientation);
        }
    }

    /**
     * Update the controller when it is showing.
     */
    public void pauseIfPlaying() {
        // Only refreshes the play button, and only while the controller is visible; playback
        // itself is not touched.
        if (controllerView.isShowing()) {
            controllerView.updatePlayButton();
        }
    }

    /**
     * Resume playback if it was paused by {@link #stopPlayback()}.
     */
    public void startPlayback() {
        if (shouldResume) {
            Logger2.i(TAG, " onStart");
            shouldResume = false;
            player.start();
            controllerView.updatePlayButton();
        }
    }

    public int getCurrentPosition() {
        // Returns 0 when no player exists.
        return player != null ? player.getCurrentPosition() : 0;
    }

    /**
     * Pause playback, or mark a pending start when nothing is playing.
     */
    public void stopPlayback() {
        Logger2.i(TAG, " onStop " + focusLost + " mIsPlayingBeforeLossFocus " + playingBeforeLoss + " play status " + (player == null ? null : player.isPlaying()));
        // Under focus loss the listener's snapshot decides, otherwise the live playing state does.
        // Example: focus is lost while playing, so shouldResume is set and the player pauses; on
        // regain, startPlayback resumes it. If nothing was playing, only startPending is set, so a
        // prepare still in progress will not auto-start.
        if (focusLost) {
            if (playingBeforeLoss) {
                Logger2.i(TAG, " onStop");
                shouldResume = true;
                if (player != null) {
                    player.pause();
                }
                controllerView.updatePlayButton();
            } else {
                startPending = true;
            }
        } else {
            if (player == null || !player.isPlaying()) {
                startPending = true;
            } else {
                Logger2.i(TAG, " onStop");
                shouldResume = true;
                player.pause();
                controllerView.updatePlayButton();
            }
        }
    }

    /**
     * Abandon audio focus.
     */
    public void abandonAudioFocus() {
        // Abandons focus with the same listener that was used to request it, which ties the two
        // calls together.
        if (audioManager != null) {
            audioManager.abandonAudioFocus(mAudioFocusListener);
        }
    }

    /**
     * Set video size;
     *
     * @param width
     * @param height
     */
    public void setVideoSize(int width, int height) {
        // Resizes only the surface; the outer frame keeps its own layout parameters.
        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        surfaceView.setLayoutParams(layoutParams);
        surfaceView.invalidate();
    }

    public void setTitle(String title) {
        if (controllerView != null) {
            // The title is wrapped in a VideoInfo whose second argument is null.
            controllerView.setVideoInfo(new VideoInfo(title, null));
        }
    }
}
