// Stand-in for androidx.appcompat.widget.view.VFontLimitedTextView (vendor-patched appcompat, not served): a
// TextView whose font scale is capped at a level (the system font scale is not followed past it), with the
// expanded/collapsed state of the toolbar it sits in; while the toolbar collapses a subclass's collapsing text
// layout draws the text.
package androidx.appcompat.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import collapsing.CollapsingTextLayout;

public class VFontLimitedTextView extends TextView {
    /** the highest font-scale level followed: 1..7 (1 = scale 1.0, each level 0.15 more); 0 follows all */
    private int fontLimitedLevel;
    private boolean expandedState;

    public VFontLimitedTextView(Context context) {
        this(context, null);
    }

    public VFontLimitedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VFontLimitedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VFontLimitedTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setFontLimitedLevel(int level) {
        fontLimitedLevel = level;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
    }

    @Override
    public void setTextSize(int unit, float size) {
        float px = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        float scale = getResources().getConfiguration().fontScale;
        if (fontLimitedLevel > 0 && unit == TypedValue.COMPLEX_UNIT_SP) {
            float max = 1f + 0.15f * (fontLimitedLevel - 1);
            if (scale > max) {
                px = px / scale * max;
            }
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    /** an icon before the text */
    public void setIcon(Drawable icon) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
    }

    public void setExpandedState(boolean expanded) {
        expandedState = expanded;
    }

    public boolean isExpandedState() {
        return expandedState;
    }

    /** the layout that draws the text while collapsing; none unless a subclass gives one */
    protected CollapsingTextLayout createTextLayoutHelper(Layout originalLayout) {
        return null;
    }

    /** while the toolbar collapses, the subclass's collapsing layout draws the text */
    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        CollapsingTextLayout collapsing = layout == null ? null : createTextLayoutHelper(layout);
        if (collapsing == null || !collapsing.draw(canvas)) {
            super.onDraw(canvas);
        }
    }
}
