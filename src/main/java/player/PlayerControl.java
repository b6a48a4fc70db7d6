package player;

/**
 * The playback calls that the video controls make on the player. Screen mode 1 is portrait, 2 is
 * landscape.
 */
public interface PlayerControl {
    void start();

    void pause();

    boolean isPlaying();

    int getDuration();

    int getCurrentPosition();

    void seekTo(int positionMs);

    int getBufferPercentage();

    int getScreenMode();
}
