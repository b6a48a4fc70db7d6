package callback;

import android.view.View;

/**
 * A tap on one row (or its preview button) of a media list.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
