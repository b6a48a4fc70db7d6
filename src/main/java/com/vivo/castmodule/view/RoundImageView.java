/*
 * ImageView that clips everything it draws to a rounded rectangle covering the whole view. The
 * corner radius is 42 pixels unless setRadius changes it. The clip path is rebuilt from the
 * current width and height on every draw, so the shape follows size changes.
 */
package com.vivo.castmodule.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;

@SuppressLint({"AppCompatCustomView"})
public class RoundImageView extends ImageView {
    private int radius;

    public RoundImageView(Context context) {
        this(context, (AttributeSet)null);
    }

    public RoundImageView(Context context, @NonNull AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, @NonNull AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.radius = 42;
    }

    protected void onDraw(Canvas canvas) {
        Path mPath = new Path();
        RectF mRectF = new RectF(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight());
        // The same x and y radius gives circular corners. A radius of half the shorter side or
        // more turns the shape into a pill or a circle.
        mPath.addRoundRect(mRectF, (float)this.radius, (float)this.radius, Path.Direction.CW);
        canvas.clipPath(mPath);
        super.onDraw(canvas);
    }

    // Takes effect at the next draw, because this method does not invalidate the view.
    public void setRadius(int radius) {
        this.radius = radius;
    }
}
