package listener;

/**
 * What the player's controls ask of the screen that hosts them: leave, the side button (push to a
 * device), and going on after an error.
 */
public interface VideoControlListener {
    void onBack();

    void onButtonClick(int index);

    void onContinue(int type);
}
