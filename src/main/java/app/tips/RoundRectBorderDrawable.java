/*
 * Drawable that paints a rounded-rectangle border in three passes over its bounds. First the full
 * shape is drawn in the outer paint, then the full shape again in the inner paint, then a shape
 * inset by borderWidth in the outer paint. The result is a ring in the inner colour around an
 * outer-coloured centre, with the same corner radius on every pass. Colour and radius changes
 * invalidate the drawable; border width changes do not.
 */
package app.tips;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.torviria.core.utils.G2CornerUtil;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;

public class RoundRectBorderDrawable extends Drawable {
    private Paint innerPaint;
    private Paint outerPaint;
    private int outerColor;
    private int innerColor;
    /**
     * One dp converted to pixels when the object is created, so it reflects the density at that
     * moment.
     */
    private int borderWidth = VResUtils.dp2Px(1);
    private float cornerRadius;

    public RoundRectBorderDrawable(int outerColor, int innerColor) {
        this.outerColor = outerColor;
        this.innerColor = innerColor;
        this.outerPaint = new Paint();
        this.outerPaint.setColor(this.outerColor);
        this.innerPaint = new Paint();
        this.innerPaint.setColor(this.innerColor);
        this.outerPaint.setAntiAlias(true);
        this.innerPaint.setAntiAlias(true);
    }

    /**
     * The background colour goes to the outer paint and the foreground colour to the inner paint.
     */
    public void setColors(int backgroundColor, int foregroundColor) {
        this.outerColor = backgroundColor;
        this.innerColor = foregroundColor;
        this.outerPaint.setColor(backgroundColor);
        this.innerPaint.setColor(this.innerColor);
        this.invalidateSelf();
    }

    /**
     * Does not call invalidateSelf, so the new width shows only when something else triggers a
     * redraw.
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        this.invalidateSelf();
    }

    public void draw(Canvas canvas) {
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        Rect bounds = this.getBounds();
        G2CornerUtil.canvasDrawG2RoundRect(canvas, (float) bounds.left, (float) bounds.top, (float) bounds.right, (float) bounds.bottom, this.cornerRadius, this.cornerRadius, this.outerPaint);
        // If the inner colour is translucent, the ring shows it blended over the outer fill drawn
        // just before.
        G2CornerUtil.canvasDrawG2RoundRect(canvas, (float) bounds.left, (float) bounds.top, (float) bounds.right, (float) bounds.bottom, this.cornerRadius, this.cornerRadius, this.innerPaint);
        // With bounds 0,0,100,40 and borderWidth 3, this pass covers 3,3,97,37 and leaves a
        // 3-pixel ring from the previous pass. The inset shape keeps the full corner radius.
        G2CornerUtil.canvasDrawG2RoundRect(canvas, (float) (bounds.left + this.borderWidth), (float) (bounds.top + this.borderWidth), (float) (bounds.right - this.borderWidth), (float) (bounds.bottom - this.borderWidth), this.cornerRadius, this.cornerRadius, this.outerPaint);
    }

    /**
     * Alpha and colour filter are ignored, so callers cannot fade or tint this drawable through
     * these methods.
     */
    public void setAlpha(int alpha) {
    }

    public void setColorFilter(ColorFilter colorFilter) {
    }

    public int getOpacity() {
        // 0 equals PixelFormat.UNKNOWN.
        return 0;
    }
}
