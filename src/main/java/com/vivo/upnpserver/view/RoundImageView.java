/*
 * Draws an image view with rounded corners. The constructor reads the corner radius from a styled
 * attribute and prepares a path and an anti-aliased paint. onMeasure rebuilds the
 * rounded-rectangle path for the measured size, onLayout records the laid-out size, and draw clips
 * each drawing pass to that path. onDraw also paints the path with an SRC_IN transfer mode, but
 * only when the view is wider and taller than twice the radius.
 */
package com.vivo.upnpserver.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vivo.upnpserver.R;

public class RoundImageView extends ImageView {

    /**
     * Reset and rebuilt on each measure pass, so it matches the most recently measured size.
     */
    Path clipPath;

    float cornerRadius;

    Paint paint;

    float viewWidth;

    float viewHeight;

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // Clips the whole view, including its background, to the rounded rectangle.
    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: with a radius of 12, a view 20 px wide fails this check (20 is not above 24)
        // and gets no extra path fill, though draw still clips it.
        if ((viewWidth > 2 * cornerRadius) && (viewHeight > 2 * cornerRadius)) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawARGB(0, 0, 0, 0);
            canvas.save();
            canvas.drawPath(clipPath, paint);
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()), cornerRadius, cornerRadius, Path.Direction.CW);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomImageView, defStyleAttr, 0);
        try {
            // Index 0 is the first attribute of the styleable; if the attribute is not set, the
            // radius is 0 and the clip is a plain rectangle.
            cornerRadius = typedArray.getDimension(0, 0);
        } finally {
            // Recycled in finally so the TypedArray is released even if reading the dimension
            // fails.
            typedArray.recycle();
        }

        clipPath = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(2131099760));
    }
}
