package callbacks;

/**
 * What every monitor callback shares: a generic mark with values, for events without a method of
 * their own. Callbacks that have none leave it empty.
 */
public interface BaseCallback {
    default void onCallback(String mark, Object... values) {
    }
}
