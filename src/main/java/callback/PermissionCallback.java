package callback;

/**
 * The answer to a permission request. Callers say onGranted()/onDenied() or onAllowed()/onRefused();
 * implementers write either pair, and the first pair hands on to the second.
 */
public interface PermissionCallback {
    default void onGranted() {
        onAllowed();
    }

    default void onDenied() {
        onRefused();
    }

    default void onAllowed() {
    }

    default void onRefused() {
    }
}
