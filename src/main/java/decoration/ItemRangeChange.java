package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a horizontal thumbnail strip of a known length: a gap between neighbours and an
 * edge margin before the first and after the last item.
 */
public class ItemRangeChange extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int edge;
    private final int itemCount;

    public ItemRangeChange(int spacing, int edge, int itemCount) {
        this.spacing = spacing;
        this.edge = edge;
        this.itemCount = itemCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int left = position == 0 ? edge : spacing / 2;
        int right = position == itemCount - 1 ? edge : spacing - spacing / 2;
        outRect.set(left, 0, right, 0);
    }
}
