// Stand-in for androidx.recyclerview.widget.GridLayoutManager (androidx recyclerview AAR, not served): rows of
// spanCount equal cells, scrolling vertically.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;

public class GridLayoutManager extends LinearLayoutManager {
    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        // A span count below 1 becomes 1 here, whereas the library's GridLayoutManager throws
        // IllegalArgumentException.
        this.spanCount = Math.max(1, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        G(recycler);
        int count = state.getItemCount();
        int cell = u0() / spanCount;
        int top = 0;
        for (int row = 0; row * spanCount < count; row++) {
            int rowHeight = 0;
            View[] views = new View[spanCount];
            for (int col = 0; col < spanCount && row * spanCount + col < count; col++) {
                View v = recycler.getViewForPosition(row * spanCount + col);
                n(v);
                I0(v, u0() - cell, 0);
                views[col] = v;
                rowHeight = Math.max(rowHeight, b0(v));
            }
            for (int col = 0; col < spanCount && views[col] != null; col++) {
                G0(views[col], col * cell, top, (col + 1) * cell, top + b0(views[col]));
            }
            top += rowHeight;
        }
    }
}
