package callback;

/**
 * Told to show the cast panel. UpnpApplication calls onShowPlay(); observers write showPanel() or showPanel2().
 */
public interface CastPanelCallback {
    default void onShowPlay() {
        showPanel();
    }

    default void showPanel() {
        showPanel2();
    }

    default void showPanel2() {
    }
}
