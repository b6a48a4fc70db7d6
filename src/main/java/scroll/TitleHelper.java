package scroll;

import android.view.View;
import android.widget.ScrollView;

import com.torviria.widget.toolbar.VToolbar;

/**
 * Turns a scroll position into alphas: the toolbar's alpha grows from 0 to 1 over the toolbar's
 * height of scrolled content; the second view's alpha is how much of its height the content still
 * reaches under it (1 while content lies under it, 0 at the end of the content).
 */
public class TitleHelper {

    public void onScroll(ScrollView scrollView, VToolbar toolbar, View secondView, ScrollAlphaCallback callback) {
        if (scrollView == null || callback == null) {
            return;
        }
        int scrollY = scrollView.getScrollY();
        int height = toolbar == null ? 0 : toolbar.getVToolbarMeasureHeight();
        callback.onToolbarAlphaChanged(fraction(scrollY, height));
        if (secondView != null && scrollView.getChildCount() > 0) {
            int below = scrollView.getChildAt(0).getHeight() - scrollView.getHeight() - scrollY;
            float alpha = fraction(below, secondView.getHeight());
            callback.onSecondaryAlphaChanged(alpha);
            callback.onBlurAlphaChanged(alpha);
        }
    }

    private static float fraction(int value, int range) {
        if (range <= 0) {
            return value > 0 ? 1f : 0f;
        }
        return Math.max(0f, Math.min(1f, value / (float) range));
    }
}
