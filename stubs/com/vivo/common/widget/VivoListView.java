// Stand-in for com.vivo.common.widget.VivoListView (vendor system UI library, not served): a ListView; its spring
// overscroll switch turns the platform's overscroll glow on or off.
package com.vivo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class VivoListView extends ListView {
    public VivoListView(Context context) {
        super(context);
    }

    public VivoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VivoListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSpringEffect(boolean enable) {
        setOverScrollMode(enable ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
    }
}
