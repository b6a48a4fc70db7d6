// Stand-in for com.torviria.widget.button.VButton (vendor UI library, not served): a Button with a fill and a
// stroke colour.
package com.torviria.widget.button;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

public class VButton extends Button {
    private final GradientDrawable shape = new GradientDrawable();
    private int strokeColor;

    public VButton(Context context) {
        this(context, null);
    }

    public VButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shape.setCornerRadius(12 * context.getResources().getDisplayMetrics().density);
    }

    public TextView getButtonTextView() {
        return this;
    }

    public void setFillColor(int color) {
        shape.setColor(color);
        setBackground(shape);
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        shape.setStroke((int) getResources().getDisplayMetrics().density, color);
        setBackground(shape);
    }
}
