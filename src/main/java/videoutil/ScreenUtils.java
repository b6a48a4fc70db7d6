package videoutil;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * Screen state that the player's controls follow.
 */
public class ScreenUtils {
    /** With touch exploration on (screen reader), the back button is never hidden. */
    public static boolean isBackAlwaysVisible(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
    }
}
