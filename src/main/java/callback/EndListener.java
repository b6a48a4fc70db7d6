/*
 * Callback for an end event, carrying one boolean flag named playerIsStartPlay.
 */
package callback;

public interface EndListener {
    void onEnd(boolean playerIsStartPlay);
}
