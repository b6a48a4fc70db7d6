// Stand-in for com.torviria.widget.pageindicator.VPageIndicator (vendor UI library, not served): one dot a page,
// the first one dark (the callers set only the count, so the mark never moves).
package com.torviria.widget.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class VPageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;

    public VPageIndicator(Context context) {
        this(context, null);
    }

    public VPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float d = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (count * 12 * d), widthSpec), resolveSize((int) (8 * d), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = getResources().getDisplayMetrics().density;
        float start = (getWidth() - count * 12 * d) / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == 0 ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(start + (i * 12 + 6) * d, getHeight() / 2f, 3 * d, paint);
        }
    }
}
