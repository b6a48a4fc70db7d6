package listener;

import android.view.View;

/**
 * Taps and long presses on a picture cell, with the cell's position.
 */
public interface ImageItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
