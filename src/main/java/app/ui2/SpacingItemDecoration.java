/*
 * Gives every RecyclerView item the same spacing, with the horizontal value used on both sides and
 * the vertical value used above and below.
 */
package app.ui2;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int leftOffset;
    private int rightOffset;
    private int bottomOffset;
    private int topOffset;

    public SpacingItemDecoration(int leftOffset, int topOffset) {
        this.leftOffset = leftOffset;
        this.rightOffset = leftOffset;
        this.topOffset = topOffset;
        this.bottomOffset = topOffset;
    }

    /**
     * Offsets add up between neighbours. With (8, 4), adjacent items are 16 px apart horizontally
     * and 8 px vertically, while outer edges get 8 and 4.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        outRect.left = leftOffset;
        outRect.right = rightOffset;
        outRect.bottom = bottomOffset;
        outRect.top = topOffset;
    }
}
