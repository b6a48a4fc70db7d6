// Stand-in for the Tips SDK's window helper app.ui.WindowUtils (vendor Tips SDK, not served): the system's
// navigation mode setting and a text's font weight.
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.provider.Settings;
import android.widget.TextView;

public class WindowUtils {
    /** Settings.Secure navigation_mode (0 three buttons, 1 two buttons, 2 gestures) */
    public static int getNavigationMode(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", 0);
    }

    /** weight in hundreds: 7 is bold (700) */
    public static void applyFontWeight(Context context, TextView view, int weight) {
        int w = Math.max(1, Math.min(10, weight)) * 100;
        view.setTypeface(Typeface.create(view.getTypeface(), w, false));
    }
}
