package utils;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text size limit of the clock guide: a text follows the user's font scale only up to the scale of a limit level
 * (level 1 keeps the plain size, each level above allows 15% more, so level 5 allows 1.6 times).
 */
public final class BaseActivity {
    private BaseActivity() {
    }

    public static void adjustTextSize(Context context, TextView view, int level) {
        float scale = context.getResources().getConfiguration().fontScale;
        float max = 1f + 0.15f * Math.max(0, level - 1);
        if (scale > max) {
            float px = view.getTextSize() / scale * max;
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        }
    }
}
