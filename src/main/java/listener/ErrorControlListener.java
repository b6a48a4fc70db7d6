package listener;

/**
 * The retry button of the player's error view, with the kind of error it shows.
 */
public interface ErrorControlListener {
    void onRetry(int tag);
}
