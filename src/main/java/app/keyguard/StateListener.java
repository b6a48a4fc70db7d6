/*
 * Callback contract for a start signal and integer status notifications.
 */
package app.keyguard;

public interface StateListener {
    void onStart();
    void onStatusChanged(int status);

    /**
     * Passes the status unchanged to onStatusChanged unless overridden.
     */
    default void onStateChanged(int status) {
        onStatusChanged(status);
    }
}
