// Stand-in for the Tips SDK's display helper app.ui.DisplayUtil (vendor Tips SDK, not served): dp to px, layout
// direction, the theme's accent colour. The vendor's font-size levels don't exist here: sizes stay as set.
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public class DisplayUtil {
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** a corner radius in whole pixels, at least 0 */
    public static int roundPx(int px) {
        return Math.max(0, px);
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /** the theme's accent colour (android:colorAccent), blue when the theme has none */
    public static int getAccentColor(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        try {
            return a.getColor(0, Color.rgb(0x41, 0x6F, 0xFC));
        } finally {
            a.recycle();
        }
    }

    /** limits a text to a vendor font-size level; without the vendor levels its size stays */
    public static void applyTextSize(TextView view, int level) {
    }
}
