package callout;

import android.view.View;

/**
 * Builds the hit-test items of the callout tools: an icon's bounds in its window, which is the
 * tools view's own coordinate space (the tools view is the window's root).
 */
public final class CalloutItemFactory {
    private CalloutItemFactory() {
    }

    public static CalloutItem createItem(View view) {
        if (view == null) {
            // A missing icon can never be hit.
            return new CalloutItem(null, 0, -1, -1, -2);
        }
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new CalloutItem(view, location[0], location[1],
                location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
