package callback;

import android.view.View;

/** Something shown on screen: its view, or null before it is built. */
public interface ScreenResult {
    View getView();
}
