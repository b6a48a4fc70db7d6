// Stand-in for com.vivo.springkit.nestedScroll.NestedScrollLayout (vendor spring-scroll library, not served): a
// frame around a scrolling child; the library's overscroll spring is not rebuilt, its listener hears the child's
// scroll positions.
package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import nestedscroll.NestedScrollListener;

public class NestedScrollLayout extends FrameLayout {
    private NestedScrollListener listener;

    public NestedScrollLayout(Context context) {
        this(context, null);
    }

    public NestedScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNestedListener(NestedScrollListener l) {
        listener = l;
        for (int i = 0; i < getChildCount(); i++) {
            watch(getChildAt(i));
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        watch(child);
    }

    private void watch(View child) {
        if (listener != null) {
            child.setOnScrollChangeListener((v, x, y, ox, oy) -> listener.onScrollChange(v, x, y, ox, oy));
        }
    }
}
