// Stand-in for the vendor toolbar's collapsing helper collapsing.CollapsingHelper (vendor UI library, not served):
// the debug switch and moving a state's pivot by an offset.
package collapsing;

import android.view.Gravity;

public class CollapsingHelper {
    public static final boolean DEBUG = false;

    /** moves the pivot by the offset (x, y); an end gravity moves it the other way horizontally */
    public static void applyOffset(CollapsingState state, float[] offset, int gravity) {
        if (state == null || offset == null || offset.length < 2) {
            return;
        }
        float[] pivot = state.getPivotXY();
        boolean end = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.END
                || (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
        state.setPivotXY(pivot[0] + (end ? -offset[0] : offset[0]), pivot[1] + offset[1]);
    }
}
