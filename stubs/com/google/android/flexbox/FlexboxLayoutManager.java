// Stand-in for com.google.android.flexbox.FlexboxLayoutManager (flexbox library, not served on Maven Central):
// items left to right, wrapping to a new line when the width is used up. The flex settings (O2 direction, P2 wrap,
// N2 justify content, Q2 align items) are taken but not applied: the layout is row, wrap, start.
package com.google.android.flexbox;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
    public FlexboxLayoutManager(Context context) {
    }

    public void O2(int direction) {
    }

    public void P2(int wrap) {
    }

    public void N2(int justify) {
    }

    public void Q2(int align) {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        G(recycler);
        int width = u0();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View v = recycler.getViewForPosition(i);
            n(v);
            I0(v, 0, 0);
            int w = c0(v);
            int h = b0(v);
            if (x > 0 && x + w > width) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            G0(v, x, y, x + w, y + h);
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
