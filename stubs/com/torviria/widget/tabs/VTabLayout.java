// Stand-in for com.torviria.widget.tabs.VTabLayout (vendor UI library, not served): the tab row. V3 sets a tab's
// text, a4 selects a tab; card style and divider alpha are kept.
package com.torviria.widget.tabs;

import android.content.Context;
import android.util.AttributeSet;

import com.torviria.widget.tabs.internal.VTabLayoutInternal;

public class VTabLayout extends VTabLayoutInternal {
    private boolean cardStyle;
    private float dividerAlpha = 1f;

    public VTabLayout(Context context) {
        this(context, null);
    }

    public VTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** sets the tab's text */
    public void V3(p_2 tab, CharSequence text, boolean bold) {
        tab.setText(text);
    }

    /** selects the tab (the listeners are not told) */
    public void a4(int index, boolean animate) {
        selectTab(index, false);
    }

    public void setCardStyle(boolean card) {
        cardStyle = card;
    }

    public void setDividerAlpha(float alpha) {
        dividerAlpha = alpha;
    }
}
