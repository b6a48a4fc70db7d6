package animator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The item animator of the selected-pictures grid, set when pictures are first removed from it.
 */
public class ImageItemAnimator extends RecyclerView.ItemAnimator {
}
