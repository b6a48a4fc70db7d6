// Stand-in for com.torviria.widget.dialog.VCustomRoundRectLayout (vendor UI library, not served): the dialog's
// rounded content frame; q(follow, night) picks a light or dark background.
package com.torviria.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class VCustomRoundRectLayout extends LinearLayout {
    private final GradientDrawable background = new GradientDrawable();

    public VCustomRoundRectLayout(Context context) {
        this(context, null);
    }

    public VCustomRoundRectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        background.setCornerRadius(16 * context.getResources().getDisplayMetrics().density);
        background.setColor(Color.WHITE);
        setBackground(background);
    }

    /** follow the system's colours; night gives the dark background */
    public void q(boolean followSystem, boolean night) {
        background.setColor(night ? Color.rgb(0x26, 0x26, 0x26) : Color.WHITE);
    }
}
