package scroll;

import android.view.View;
import android.widget.AbsListView;

import com.torviria.widget.toolbar.VToolbar;

/**
 * The list form of TitleHelper: the toolbar's alpha grows from 0 to 1 over the toolbar's height of
 * scrolled list content; a list scrolled past its first row counts as fully scrolled.
 */
public class ScrollViewHelper {

    public void onScrollChanged(AbsListView list, VToolbar toolbar, View secondView, ScrollAlphaCallback callback) {
        if (list == null || callback == null) {
            return;
        }
        int scrolled;
        View first = list.getChildCount() > 0 ? list.getChildAt(0) : null;
        if (first == null) {
            scrolled = 0;
        } else if (list.getFirstVisiblePosition() > 0) {
            scrolled = Integer.MAX_VALUE;
        } else {
            scrolled = list.getPaddingTop() - first.getTop();
        }
        int height = toolbar == null ? 0 : toolbar.getVToolbarMeasureHeight();
        float alpha = height <= 0 ? (scrolled > 0 ? 1f : 0f) : Math.max(0f, Math.min(1f, scrolled / (float) height));
        callback.onToolbarAlphaChanged(alpha);
    }
}
