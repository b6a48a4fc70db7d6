package callback;

/**
 * The course of a connection started from a scanned code, as CaptureMirrorManager reports it to
 * the screen that shows it: connecting, connected, failed, and the end of the attempt.
 */
public interface ConnectCallback {
    void onConnecting();

    void onConnectSuccess();

    void onConnectFailed();

    void onConnectEnd();
}
