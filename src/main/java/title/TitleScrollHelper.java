package title;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.toolbar.VToolbar;

import scroll.ScrollAlphaCallback;

/**
 * The list form of scroll.TitleHelper: the toolbar's alpha grows from 0 to 1 over the toolbar's
 * height of scrolled list content (the list's top padding is where it starts).
 */
public class TitleScrollHelper {

    public void updateTitleState(RecyclerView list, VToolbar toolbar, View secondView, ScrollAlphaCallback callback) {
        if (list == null || callback == null) {
            return;
        }
        int scrolled = list.getScrolledDy();
        int height = toolbar == null ? 0 : toolbar.getVToolbarMeasureHeight();
        float alpha = height <= 0 ? (scrolled > 0 ? 1f : 0f) : Math.max(0f, Math.min(1f, scrolled / (float) height));
        callback.onToolbarAlphaChanged(alpha);
    }
}
