/*
 * Sets the decor view's system UI flags to show or hide the bars. Each call replaces the whole
 * flag set, so a show clears the hide flags that an earlier hide left behind.
 */
package videoutil;

import android.app.Activity;
import android.view.View;

/**
 * Shows or hides the status and navigation bars over the player.
 */
public class WindowUtils {
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    /**
     * These keep content laid out as if the bars were hidden, so it does not shift when they
     * toggle. showSystemBars keeps them only with layoutBehind.
     */
    private static final int LAYOUT = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    public static void showSystemBars(Activity activity, boolean layoutBehind) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(layoutBehind ? LAYOUT : View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public static void hideSystemBars(Activity activity, boolean immersive) {
        View decor = activity.getWindow().getDecorView();
        int flags = LAYOUT | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decor.setSystemUiVisibility(immersive ? flags | IMMERSIVE : flags);
    }
}
