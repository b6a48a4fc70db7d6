package listener;

/**
 * The end of a cast session as the older home sees it: the device went away, or screen projection
 * started (true) or ended (false).
 */
public interface ConnectionListener {
    void onDisconnected();

    void onProjectionChanged(boolean on);
}
