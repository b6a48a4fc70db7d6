// Stand-in for com.vivo.widget.hover.base.AbsHoverView (the vendor hover-pointer library, not served): the pointer's
// shape, a view drawn in an overlay over the targets: a translucent rounded rect that grows onto the target under the
// cursor, leans with it, shrinks while pressed and fades out when it leaves.
package com.vivo.widget.hover.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.widget.hover.core.HoverShape;

public abstract class AbsHoverView extends View {
    protected static final long ENTER_EXIT_DURATION = 150;

    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected ViewGroup mDecor;
    /** The view whose system pointer this view replaces while shown. */
    protected View mPointerHost;
    protected int mRadius;
    protected int mShapeWidth;
    protected int mShapeHeight;
    protected float mFillAlpha = 0.1f;
    protected float mShownAlpha;
    protected int mColor = Color.BLACK;
    protected boolean mUseDarkMode;
    protected float mScaleCoefficient = 1f;
    protected float mMoveCoefficientX;
    protected float mMoveCoefficientY;
    protected int mAxisX;
    protected int mAxisY;
    protected ValueAnimator mAnimator;
    protected AnimatorListener mListener;

    public AbsHoverView(Context context) {
        super(context);
    }

    public void setDecor(ViewGroup decor) {
        mDecor = decor;
        mPointerHost = decor;
    }

    public boolean isDecorStyle() {
        return mDecor != null;
    }

    public void init(Rect region, int radius, HoverShape shape) {
        mRadius = radius;
        if (region != null) {
            updateLayout(region.left, region.top, region.right, region.bottom);
            updateShape(region.width(), region.height());
        }
        if (shape != null) {
            updateShape(shape.getWidth(), shape.getHeight());
            mRadius = shape.getRadius();
            mFillAlpha = shape.getAlpha();
        }
    }

    public void enter(int x, int y, int radius, Rect region, Rect target) {
        enter(x, y, radius, region, target, mFillAlpha, mFillAlpha);
    }

    /** Shows the view at region and grows it onto target (when given), fading in to the mode's alpha. */
    public void enter(int x, int y, int radius, Rect region, Rect target, float normalAlpha, float darkAlpha) {
        mRadius = radius;
        final Rect from = new Rect(region != null ? region : new Rect(x, y, x, y));
        final Rect to = new Rect(target != null ? target : from);
        final float alpha = mUseDarkMode ? darkAlpha : normalAlpha;
        if (mPointerHost != null) {
            mPointerHost.setPointerIcon(PointerIcon.getSystemIcon(getContext(), PointerIcon.TYPE_NULL));
        }
        animate(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
                if (mListener != null) {
                    mListener.onEnterAnimatorStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mListener != null) {
                    mListener.onEnterAnimatorEnd();
                }
            }
        }, animation -> {
            float f = animation.getAnimatedFraction();
            int l = lerp(from.left, to.left, f);
            int t = lerp(from.top, to.top, f);
            int r = lerp(from.right, to.right, f);
            int b = lerp(from.bottom, to.bottom, f);
            updateLayout(l, t, r, b);
            updateShape(r - l, b - t);
            mShownAlpha = alpha * f;
            invalidate();
        });
    }

    /** Fades the view out and hides it. */
    public void exit(int x, int y, Rect region) {
        final float from = mShownAlpha;
        animate(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mListener != null) {
                    mListener.onExitAnimatorStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(INVISIBLE);
                if (mListener != null) {
                    mListener.onExitAnimatorEnd();
                }
            }
        }, animation -> {
            mShownAlpha = from * (1f - animation.getAnimatedFraction());
            invalidate();
        });
    }

    private void animate(Animator.AnimatorListener listener, ValueAnimator.AnimatorUpdateListener update) {
        endAnimator();
        mAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(ENTER_EXIT_DURATION);
        mAnimator.addListener(listener);
        mAnimator.addUpdateListener(update);
        mAnimator.start();
    }

    private static int lerp(int from, int to, float fraction) {
        return Math.round(from + (to - from) * fraction);
    }

    public void endAnimator() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.end();
        }
    }

    public boolean isInAnimation() {
        return mAnimator != null && mAnimator.isRunning();
    }

    public void actionDown(int x, int y) {
        press(1f / mScaleCoefficient, mShownAlpha);
    }

    public void actionDown(int x, int y, float normalAlphaStart, float normalAlphaEnd, float darkAlphaStart,
                           float darkAlphaEnd) {
        press(1f / mScaleCoefficient, mUseDarkMode ? darkAlphaEnd : normalAlphaEnd);
    }

    public void actionUp(int x, int y) {
        press(1f, mShownAlpha);
    }

    public void actionUp(int x, int y, float normalAlphaStart, float normalAlphaEnd, float darkAlphaStart,
                         float darkAlphaEnd) {
        press(1f, mUseDarkMode ? darkAlphaStart : normalAlphaStart);
    }

    private void press(float scale, float alpha) {
        mShownAlpha = alpha;
        setScaleX(scale);
        setScaleY(scale);
        invalidate();
    }

    public void updateShape(int width, int height) {
        mShapeWidth = width;
        mShapeHeight = height;
    }

    public void updateLayout(int left, int top, int right, int bottom) {
        layout(left, top, right, bottom);
    }

    public void setPivot(int x, int y) {
        setPivotX(x);
        setPivotY(y);
    }

    public void setAxis(int x, int y) {
        mAxisX = x;
        mAxisY = y;
    }

    /** The shape follows its layout (updateLayout), not the raw cursor. */
    public void setCurrentX(int x) {
    }

    public void setCurrentY(int y) {
    }

    /** exit() itself fades the shape out; nothing else waits on this flag. */
    public void setExit(boolean exit) {
    }

    public void setScaleCoefficient(float coefficient) {
        mScaleCoefficient = coefficient;
    }

    public float getMoveCoefficientX() {
        return mMoveCoefficientX;
    }

    public void setMoveCoefficientX(float coefficient) {
        mMoveCoefficientX = coefficient;
    }

    public float getMoveCoefficientY() {
        return mMoveCoefficientY;
    }

    public void setMoveCoefficientY(float coefficient) {
        mMoveCoefficientY = coefficient;
    }

    /** The fill's alpha, the press scale, how far the view leans, and the corner radius's scale. */
    public void setAlpha(float alpha, float scaleSide, float moveCoefficient, float radiusSide) {
        mFillAlpha = alpha;
        mScaleCoefficient = scaleSide;
        mMoveCoefficientX = moveCoefficient;
        mMoveCoefficientY = moveCoefficient;
        mRadius = Math.round(mRadius * radiusSide);
        invalidate();
    }

    /**
     * Unlike View.setBackgroundColor, which sets a background drawable, this override sets no
     * background; it only stores the colour that fill() paints the rounded rect with in onDraw.
     */
    @Override
    public void setBackgroundColor(int color) {
        mColor = color;
        invalidate();
    }

    /** On a dark theme the shape is light. */
    public void setUseDarkMode(boolean useDarkMode) {
        mUseDarkMode = useDarkMode;
        mColor = useDarkMode ? Color.WHITE : Color.BLACK;
        invalidate();
    }

    public void setUseLightMode(boolean useLightMode) {
        setUseDarkMode(!useLightMode);
    }

    public void setAnimatorListener(AnimatorListener listener) {
        mListener = listener;
    }

    public void removeCallback() {
        mListener = null;
    }

    public void showSystemPointer() {
        if (mPointerHost != null) {
            mPointerHost.setPointerIcon(null);
        }
    }

    /** The paint for the fill, at the alpha shown now. */
    protected Paint fill() {
        mPaint.setColor(mColor);
        mPaint.setAlpha(Math.round(255 * Math.max(0f, Math.min(1f, mShownAlpha))));
        return mPaint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = mShapeWidth > 0 ? mShapeWidth : getWidth();
        int height = mShapeHeight > 0 ? mShapeHeight : getHeight();
        float left = (getWidth() - width) / 2f;
        float top = (getHeight() - height) / 2f;
        canvas.drawRoundRect(left, top, left + width, top + height, mRadius, mRadius, fill());
    }

    public interface AnimatorListener {
        void onEnterAnimatorStart();

        void onEnterAnimatorEnd();

        void onExitAnimatorStart();

        void onExitAnimatorEnd();
    }
}
