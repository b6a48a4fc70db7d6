package callback;

import android.view.View;

/** Something shown on screen: its view, or null before it is built. */
public interface ScreenResult {
    View getView();

    /** The confirm action of the shown panel. */
    default void onPositive() {
    }

    /** The panel leaves the screen: it drops what it registered. */
    default void onDismiss() {
    }

    /** The screen's configuration (orientation, size) changed: the panel lays itself out again. */
    default void onConfigChanged() {
    }

    /** The panel shows the state of its controller again. */
    default void refreshController() {
    }
}
