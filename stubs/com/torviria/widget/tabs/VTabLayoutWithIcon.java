// Stand-in for com.torviria.widget.tabs.VTabLayoutWithIcon (vendor UI library, not served): a tab row with an icon
// button at its start.
package com.torviria.widget.tabs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class VTabLayoutWithIcon extends LinearLayout {
    private final ImageView icon;
    private final VTabLayout tabs;

    public VTabLayoutWithIcon(Context context) {
        this(context, null);
    }

    public VTabLayoutWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        icon = new ImageView(context);
        tabs = new VTabLayout(context);
        addView(icon);
        addView(tabs, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public VTabLayout getVTabLayout() {
        return tabs;
    }

    public View getFirstIconView() {
        return icon;
    }

    /** the icon and its description */
    public void s(Drawable drawable, String description) {
        icon.setImageDrawable(drawable);
        icon.setContentDescription(description);
    }

    public void setFirstIconListener(View.OnClickListener l) {
        icon.setOnClickListener(l);
    }
}
