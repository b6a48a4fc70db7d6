// Stand-in for com.torviria.widget.responsive.VGridLinearLayout (vendor UI library, not served): a LinearLayout
// whose grid container (getGridContainer().a()) re-applies the responsive grid; here it lays the children out
// again.
package com.torviria.widget.responsive;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class VGridLinearLayout extends LinearLayout {
    /** The grid of this layout. */
    public class GridContainer {
        /** apply the grid */
        public void a() {
            requestLayout();
        }
    }

    private final GridContainer grid = new GridContainer();

    public VGridLinearLayout(Context context) {
        this(context, null);
    }

    public VGridLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridContainer getGridContainer() {
        return grid;
    }
}
