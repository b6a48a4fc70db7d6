/*
 * A ProgressBar subclass that adds no behaviour of its own; each of its three constructors passes
 * the context, attributes and optional style attribute and resource straight to ProgressBar.
 */
package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class IUniqueSeekbar extends ProgressBar {


    public IUniqueSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IUniqueSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IUniqueSeekbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
