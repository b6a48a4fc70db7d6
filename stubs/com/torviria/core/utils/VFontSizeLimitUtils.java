// Stand-in for com.torviria.core.utils.VFontSizeLimitUtils (vendor UI library, not served): keeps a text from
// growing past a font-scale level (1..7: scale 1.0, then 0.15 more a level) when the system font is larger.
package com.torviria.core.utils;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

public class VFontSizeLimitUtils {
    public static void resetFontsizeIfneeded(Context context, TextView view, int level) {
        if (context == null || view == null || level <= 0) {
            return;
        }
        float scale = context.getResources().getConfiguration().fontScale;
        float max = 1f + 0.15f * (level - 1);
        if (scale > max) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() / scale * max);
        }
    }
}
