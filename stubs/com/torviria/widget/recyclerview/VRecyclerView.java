// Stand-in for com.torviria.widget.recyclerview.VRecyclerView (vendor UI library, not served): a RecyclerView with
// the library's scroll helpers. Q1 highlight item (scrolls to it), b2 scroll to position with offset, X1 scroll
// to top.
package com.torviria.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class VRecyclerView extends RecyclerView {
    public VRecyclerView(Context context) {
        super(context);
    }

    public VRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** scrolls to the item and marks it pressed for a moment */
    public void Q1(int position) {
        s1(position);
        ViewHolder h = findViewHolderForAdapterPosition(position);
        if (h != null) {
            h.itemView.setPressed(true);
            postDelayed(() -> h.itemView.setPressed(false), 500);
        }
    }

    /** scrollToPositionWithOffset */
    public void b2(int position, int offset) {
        s1(position);
        if (offset != 0) {
            scrollBy(0, -offset);
        }
    }

    /** scroll to top */
    public void X1(boolean smooth) {
        s1(0);
    }
}
