/*
 * Draws a wrapped drawable clipped to a rounded rectangle, and can push chosen stroke edges out of
 * the visible area. applyInsets sizes the bounds from the host View, shrinks them by the extra
 * insets, and grows them outward by the stroke width on each hidden side. draw then narrows a
 * frame back by those hidden widths and places it with getGravity, so the hidden edges fall
 * outside it. It clips the child to that frame using the radii. Each setter for sides, radius,
 * insets and stroke width reruns applyInsets, and the bounds are only recomputed while the
 * callback is a View.
 */
package com.torviria.widget.edittext;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.Locale;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class RoundRectInsetDrawable extends InsetDrawable {
    /**
     * Only bits 1 and 2 are read, in draw, to choose whether the frame width and height are
     * narrowed by the hidden strokes; the default 3 sets both.
     */
    private int gravity = 0x00000003;
    private Rect insets = new Rect();
    /**
     * Eight values, an x and a y radius for each corner, in the layout Path.addRoundRect expects.
     */
    private float[] radii = new float[8];

    public float[] getRadii() {
        return radii;
    }

    public int getGravity() {
        // Anchors the frame away from hidden sides. Hiding only the right gives LEFT, hiding only
        // the left gives RIGHT, hiding both centres, and hiding neither fills. The vertical part
        // does the same with TOP and BOTTOM. The gravity field is not read here.
        return (// 横向
                (!strokeRect.hideLeft && !strokeRect.hideRight ? Gravity.FILL_HORIZONTAL
                        : strokeRect.hideLeft && strokeRect.hideRight ? Gravity.CENTER_HORIZONTAL
                        : !strokeRect.hideLeft || strokeRect.hideRight ? Gravity.LEFT
                        : Gravity.RIGHT)
                        // 纵向
                        | (!strokeRect.hideTop && !strokeRect.hideBottom ? Gravity.FILL_VERTICAL
                        : strokeRect.hideTop && strokeRect.hideBottom ? Gravity.CENTER_VERTICAL
                        : !strokeRect.hideTop || strokeRect.hideBottom ? Gravity.TOP
                        : Gravity.BOTTOM));
    }

    private Path clipPath;

    public Rect getParentBounds() {
        Callback callback = getCallback();
        if (!(callback instanceof View)) {
            return null;
        }
        View view = (View) callback;
        return new Rect(0, 0, view.getRight() - view.getLeft(), view.getBottom() - view.getTop());
    }

    @Override
    public void draw(Canvas canvas) {
        if (clipPath == null) clipPath = new Path();
        Drawable drawable = getDrawable();
        Rect frame = new Rect();
        Rect bounds = getBounds();
        int w = bounds.width();
        // bit 1 widens the frame by the hidden horizontal stroke insets
        if ((gravity & 1) != 0) {
            // The stroke insets are zero or negative, so this takes back the width applyInsets
            // added. With stroke 4, only the left hidden and a 100-pixel view, the bounds run from
            // -4 to 100 and w becomes 100. RIGHT gravity then puts the frame at 0 to 100, so the
            // child's left stroke is clipped off.
            w += strokeRect.getLeftInset() + strokeRect.getRightInset();
        }
        int h = bounds.height();
        // bit 2 heightens the frame by the hidden vertical stroke insets
        if ((gravity & 2) != 0) {
            h += strokeRect.getTopInset() + strokeRect.getBottomInset();
        }
        Gravity.apply(getGravity(), w, h, bounds, frame, getLayoutDirection());
        // An empty frame, as when hidden strokes exceed the bounds, draws nothing, not even the
        // child.
        if (frame.width() > 0 && frame.height() > 0) {
            canvas.save();
            RectF rectF = new RectF(frame);
            clipPath.reset();
            clipPath.addRoundRect(rectF, radii, Path.Direction.CW);
            canvas.clipPath(clipPath);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    public void  setHiddenSides(boolean hideLeft, boolean hideTop, boolean hideRight, boolean hideBottom) {
        this.strokeRect.setHidden(hideLeft, hideTop, hideRight, hideBottom);
        applyInsets();
        invalidateSelf();

    }

    public void setRadius(float radius) {
        radii[0] = radius;
        radii[1] = radius;

        radii[2] = radius;
        radii[3] = radius;

        radii[4] = radius;
        radii[5] = radius;

        radii[6] = radius;
        radii[7] = radius;
        applyInsets();
        invalidateSelf();
    }

    public void setInsets(Rect insets) {
        // The values are copied into the field, so the caller may reuse its Rect. They are
        // separate from the insets given to the constructor.
        this.insets.set(insets);
        applyInsets();
    }

    private void applyInsets() {
        Rect parentBounds = getParentBounds();
        if (parentBounds == null) {
            return;
        }
        // The extra insets shrink the parent rect first. The stroke insets below are zero or
        // negative, so subtracting them grows the rect outward on each hidden side.
        parentBounds.left += insets.left;
        parentBounds.top += insets.top;
        parentBounds.right -= insets.right;
        parentBounds.bottom -= insets.bottom;

        parentBounds.left += strokeRect.getLeftInset();
        parentBounds.top += strokeRect.getTopInset();
        parentBounds.right -= strokeRect.getRightInset();
        parentBounds.bottom -= strokeRect.getBottomInset();
        // setBounds calls onBoundsChange, which runs this method again. The second pass computes
        // the same rect, and Drawable.setBounds skips onBoundsChange when the bounds are
        // unchanged, so the loop stops.
        setBounds(parentBounds);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicHeight() {
        return getDrawable().getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return getDrawable().getIntrinsicWidth();
    }

    @Override
    public int getLayoutDirection() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
    }

    @Override
    public int getOpacity() {
        Drawable drawable = getDrawable();
        if (drawable.getOpacity() == PixelFormat.TRANSPARENT) {
            return PixelFormat.TRANSPARENT;
        }
        if (this.strokeRect.equals(new Rect(0, 0, 0, 0))) {
            return drawable.getOpacity();
        }
        // The rounded clip and the hidden strokes leave parts of the bounds undrawn, so the result
        // is reported as translucent.
        return PixelFormat.TRANSLUCENT;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidateSelf();
    }

    private StrokeRect strokeRect = new StrokeRect();

    public void setStrokeWidth(int strokeWidth) {
        this.strokeRect.setStrokeWidth(strokeWidth);
        applyInsets();
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // super is not called, so the child is not shrunk by the constructor insets.
        applyInsets();
        if (getDrawable() != null) {
            getDrawable().setBounds(bounds);
        }
    }

    /**
     * Holds a stroke width and which sides are hidden. Each inset getter returns minus the width
     * for a hidden side and zero otherwise, and applyInsets and draw rely on that sign.
     */
    public static class StrokeRect {
        private boolean hideLeft;
        private boolean hideRight;
        private boolean hideTop;
        private boolean hideBottom;
        private int strokeWidth;

        public int getBottomInset() {
            return hideBottom ? -strokeWidth : 0;
        }

        public int getLeftInset() {
            return hideLeft ? -strokeWidth : 0;
        }

        public int getRightInset() {
            return hideRight ? -strokeWidth : 0;
        }

        public void setHidden(boolean left, boolean top, boolean right, boolean bottom) {
            this.hideLeft = left;
            this.hideTop = top;
            this.hideRight = right;
            this.hideBottom = bottom;
        }

        public void setStrokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
        }

        public int getTopInset() {
            return hideTop ? -strokeWidth : 0;
        }

        @NonNull
        @Override
        public String toString() {
            return "StrokeRect{" +
                    "strokeWidth=" + strokeWidth +
                    ", hideLeft=" + hideLeft +
                    ", hideTop=" + hideTop +
                    ", hideRight=" + hideRight +
                    ", hideBottom=" + hideBottom +
                    ",\n left=" + getLeftInset() +
                    ", top=" + getTopInset() +
                    ", right=" + getRightInset() +
                    ", bottom=" + getBottomInset() +
                    '}';
        }
    }

    /**
     * Constructor
     *
     * @param drawable Source drawable, must not be {@code null}
     * @param insetLeft Left inset
     * @param insetTop Top inset
     * @param insetRight Right inset
     * @param insetBottom Bottom inset
     */
    public RoundRectInsetDrawable(@NonNull Drawable drawable,
                                  int insetLeft, int insetTop, int insetRight, int insetBottom) {
        // The insets here are kept by InsetDrawable; radii, extra insets and hidden sides all
        // start at zero until their setters run.
        super(drawable, insetLeft, insetTop, insetRight, insetBottom);

    }

    public RoundRectInsetDrawable(@NonNull Drawable drawable,
                                  int inset) {
        this(drawable, inset, inset, inset, inset);
    }

    public RoundRectInsetDrawable(@NonNull Drawable drawable) {
        this(drawable, 0);
    }

}
