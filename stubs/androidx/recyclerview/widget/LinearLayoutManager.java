// Stand-in for androidx.recyclerview.widget.LinearLayoutManager (androidx recyclerview AAR, not served): items one
// after the other, vertically or horizontally, scrolling along that axis. f2/l2: first/last visible item position.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;
    int orientation;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    /**
     * reverseLayout is ignored, so items always run from the start; the library class lays them
     * out from the end when it is true.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }

    /**
     * Any value is stored, whereas the library's setOrientation throws IllegalArgumentException
     * for anything other than HORIZONTAL or VERTICAL.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return orientation == VERTICAL
                ? new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                : new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == VERTICAL;
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every item is created, bound and placed, not only those that fill the visible area as in
        // the library.
        G(recycler);
        int count = state.getItemCount();
        View[] views = new View[count];
        for (int i = 0; i < count; i++) {
            views[i] = recycler.getViewForPosition(i);
            n(views[i]);
            I0(views[i], 0, 0);
        }
        if (pendingPosition >= 0 && pendingPosition < count) {
            int offset = 0;
            for (int i = 0; i < pendingPosition; i++) {
                offset += orientation == VERTICAL ? b0(views[i]) : c0(views[i]);
            }
            if (orientation == VERTICAL) {
                scrollY = offset;
            } else {
                scrollX = offset;
            }
        }
        if (!measuring) {
            pendingPosition = RecyclerView.NO_POSITION;
        }
        layoutRow(views, 0, count);
    }

    void layoutRow(View[] views, int from, int to) {
        int pos = 0;
        for (int i = from; i < to; i++) {
            View v = views[i];
            if (orientation == VERTICAL) {
                G0(v, 0, pos, c0(v), pos + b0(v));
                pos += b0(v);
            } else {
                G0(v, pos, 0, pos + c0(v), b0(v));
                pos += c0(v);
            }
        }
    }

    private boolean visible(View v) {
        RecyclerView rv = recyclerView;
        return orientation == VERTICAL
                ? v.getBottom() > rv.getPaddingTop() && v.getTop() < rv.getHeight() - rv.getPaddingBottom()
                : v.getRight() > rv.getPaddingLeft() && v.getLeft() < rv.getWidth() - rv.getPaddingRight();
    }

    /** findFirstVisibleItemPosition */
    public int f2() {
        for (int i = 0; i < getChildCount(); i++) {
            if (visible(getChildAt(i))) {
                return getPosition(getChildAt(i));
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /** findLastVisibleItemPosition */
    public int l2() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (visible(getChildAt(i))) {
                return getPosition(getChildAt(i));
            }
        }
        return RecyclerView.NO_POSITION;
    }
}
