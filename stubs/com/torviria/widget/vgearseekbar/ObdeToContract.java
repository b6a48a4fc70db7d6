// Stand-in for the vendor seek bar's stretch thumb under its scrambled name
// com.torviria.widget.vgearseekbar.ObdeToContract (vendor UI library, not served): a round thumb, an outer disc in
// one colour and an inner disc in another.
package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ObdeToContract extends Drawable {
    private final Paint outer = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inner = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int size;
    private int radius;
    private int innerRadius;

    public ObdeToContract(Context context) {
        outer.setColor(0xFF416FFC);
        inner.setColor(0xFFFFFFFF);
    }

    /** the thumb's size and the inner disc's radius */
    public void updateSize(int size, int innerRadius) {
        this.size = size;
        this.radius = size / 2;
        this.innerRadius = innerRadius;
        invalidateSelf();
    }

    public void updateColors(int color, int innerColor, int radius, int innerRadius) {
        outer.setColor(color);
        inner.setColor(innerColor);
        this.radius = radius;
        this.innerRadius = innerRadius;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius, outer);
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.min(innerRadius, radius), inner);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        outer.setAlpha(alpha);
        inner.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        outer.setColorFilter(filter);
        inner.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
