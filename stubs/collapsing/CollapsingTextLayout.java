// Stand-in for the vendor toolbar's collapsing text collapsing.CollapsingTextLayout (vendor UI library, not
// served): draws a view's text layout scaled by its collapse state around the state's pivot.
package collapsing;

import android.graphics.Canvas;
import android.text.Layout;
import android.view.View;

public class CollapsingTextLayout {
    private final Layout layout;
    private final View host;
    private final CollapsingState state;

    public CollapsingTextLayout(Layout layout, View host, CollapsingState state) {
        this.layout = layout;
        this.host = host;
        this.state = state;
    }

    /** draws the text scaled while the state is collapsing; false (nothing drawn) otherwise */
    public boolean draw(Canvas canvas) {
        if (layout == null || !state.isAnimating()) {
            return false;
        }
        int save = canvas.save();
        float[] pivot = state.getPivotXY();
        float scale = state.getLerpTextSizeScaleRadio();
        canvas.scale(scale, scale, pivot[0], pivot[1]);
        canvas.translate(host.getPaddingLeft(), host.getPaddingTop());
        layout.draw(canvas);
        canvas.restoreToCount(save);
        return true;
    }
}
