// Stand-in for com.vivo.springkit.nestedScroll.NestedScrollLayout3 (vendor spring-scroll library, not served): a
// frame around a scrolling child; the spring overscroll is not rebuilt, so its switches and snap helper go unused.
package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.r_2;

public class NestedScrollLayout3 extends FrameLayout {
    public NestedScrollLayout3(Context context) {
        this(context, null);
    }

    public NestedScrollLayout3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsDisplacement(boolean displacement) {
    }

    public void setIsViewPager(boolean viewPager) {
    }

    public void setVivoPagerSnapHelper(r_2 helper) {
    }
}
