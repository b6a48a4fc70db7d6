/*
 * Maps text-layout requests to fixed layout resource ids; no method uses the Context it receives.
 * The scrollable variant returns the no-scroll layout when scrolling is off and otherwise the
 * default text layout.
 */
package app.tips;

import android.content.Context;

import com.torviria.widget.tipspopupwindow.R;

public class TipsLayoutResolver {
    public static int getTextLayout(Context context) {
        return R.layout.torviria_tipspopupwindow_text_rom14_0;
    }

    public static int getContentTextLayout(Context context) {
        return R.layout.torviria_tipspopupwindow_content_text_rom13_5;
    }
    public static int getScrollableTextLayout(Context context, boolean isScrollable) {
        if (!isScrollable) {
            return R.layout.torviria_tipspopupwindow_text_no_scroll_rom14_0;
        } else {
            return getTextLayout(context);
        }
    }
}
