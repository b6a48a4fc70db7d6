// Stand-in for com.torviria.widget.components.divider.VDivider (vendor UI library, not served): a thin grey line.
package com.torviria.widget.components.divider;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class VDivider extends View {
    public VDivider(Context context) {
        this(context, null);
    }

    public VDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        setMinimumHeight(1);
    }
}
