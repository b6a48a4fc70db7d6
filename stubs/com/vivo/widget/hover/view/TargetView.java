// Stand-in for com.vivo.widget.hover.view.TargetView (the vendor hover-pointer library, not served): one hover target,
// its view, where it lies (hot spot: the view's bounds; outer rect: the effect's size around the hot spot's centre, in
// the coordinates of the decor or parent that CoordinateUtils measures from), its scene and its effect values.
package com.vivo.widget.hover.view;

import android.graphics.Rect;
import android.view.View;

import com.vivo.widget.hover.base.Scene;

public class TargetView implements Comparable<TargetView> {
    private final View mTargetView;
    private final View mParent;
    private final Scene mScene;
    private int mWidth;
    private int mHeight;
    private int mRadius;
    private float mScaleCoefficient;
    private float mMoveCoefficientX;
    private float mMoveCoefficientY;
    private boolean mForbidAnim;

    private final Rect mHotSpot = new Rect();
    private final Rect mOuterRect = new Rect();
    private final Rect mInnerRect = new Rect();

    private final float mOriginAlpha;
    private float mOriginTranslationX;
    private float mOriginTranslationY;

    private float mNormalAlphaStart = 0.1f;
    private float mNormalAlphaEnd = 0.16f;
    private float mDarkAlphaStart = 0.16f;
    private float mDarkAlphaEnd = 0.24f;

    public TargetView(View target) {
        this(target, 0, 0, 0, null, target.getParent() instanceof View ? (View) target.getParent() : null, 1.0f);
    }

    public TargetView(View target, int width, int height, int radius, Scene scene, View parent) {
        this(target, width, height, radius, scene, parent, 1.08f);
    }

    public TargetView(View target, int width, int height, int radius, Scene scene, View parent, float scaleCoefficient) {
        mTargetView = target;
        mWidth = width;
        mHeight = height;
        mRadius = radius;
        mScene = scene;
        mParent = parent;
        mScaleCoefficient = scaleCoefficient;
        mOriginAlpha = target.getAlpha();
        mOriginTranslationX = target.getTranslationX();
        mOriginTranslationY = target.getTranslationY();
    }

    /** Places the target with its view's top-left at (left, top). */
    public void setPosition(int left, int top) {
        mHotSpot.set(left, top, left + mTargetView.getWidth(), top + mTargetView.getHeight());
        int width = mWidth > 0 ? mWidth : mHotSpot.width();
        int height = mHeight > 0 ? mHeight : mHotSpot.height();
        int l = mHotSpot.centerX() - width / 2;
        int t = mHotSpot.centerY() - height / 2;
        mOuterRect.set(l, t, l + width, t + height);
    }

    /** Takes the target out of hit tests. */
    public void hide() {
        mHotSpot.setEmpty();
        mOuterRect.setEmpty();
    }

    /** Puts the view back to its origin alpha and translation; hide also takes it out of hit tests. */
    public void clearTarget(boolean hide, boolean useAnim, boolean allowLongPress) {
        mTargetView.animate().cancel();
        if (useAnim) {
            mTargetView.animate().alpha(mOriginAlpha).translationX(mOriginTranslationX)
                    .translationY(mOriginTranslationY).scaleX(1f).scaleY(1f).start();
        } else {
            mTargetView.setAlpha(mOriginAlpha);
            mTargetView.setTranslationX(mOriginTranslationX);
            mTargetView.setTranslationY(mOriginTranslationY);
            mTargetView.setScaleX(1f);
            mTargetView.setScaleY(1f);
        }
        if (hide) {
            hide();
        }
    }

    public void setHoverViewAlpha(float alpha, float scaleSide, float moveCoefficient, float radiusSide) {
        mNormalAlphaStart = alpha;
        mDarkAlphaStart = alpha;
        mScaleCoefficient = scaleSide;
        mMoveCoefficientX = moveCoefficient;
        mMoveCoefficientY = moveCoefficient;
        mRadius = Math.round(mRadius * radiusSide);
    }

    @Override
    public int compareTo(TargetView other) {
        int byTop = Integer.compare(mHotSpot.top, other.mHotSpot.top);
        return byTop != 0 ? byTop : Integer.compare(mHotSpot.left, other.mHotSpot.left);
    }

    public View getTargetView() {
        return mTargetView;
    }

    public View getParent() {
        return mParent;
    }

    public Scene getScene() {
        return mScene;
    }

    public Rect getHotSpot() {
        return mHotSpot;
    }

    public Rect getOuterRect() {
        return mOuterRect;
    }

    public Rect getInnerRect() {
        return mInnerRect;
    }

    public int getWidth() {
        return mWidth > 0 ? mWidth : mOuterRect.width();
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight > 0 ? mHeight : mOuterRect.height();
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public int getRadius() {
        return mRadius;
    }

    public float getScaleCoefficient() {
        return mScaleCoefficient;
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

    public boolean isForbidAnim() {
        return mForbidAnim;
    }

    public void setForbidAnim(boolean forbid) {
        mForbidAnim = forbid;
    }

    public float getOriginAlpha() {
        return mOriginAlpha;
    }

    public float getOriginTranslationX() {
        return mOriginTranslationX;
    }

    public void setOriginTranslationX(float translationX) {
        mOriginTranslationX = translationX;
    }

    public float getOriginTranslationY() {
        return mOriginTranslationY;
    }

    public void setOriginTranslationY(float translationY) {
        mOriginTranslationY = translationY;
    }

    public float getNormalAlphaStart() {
        return mNormalAlphaStart;
    }

    public float getNormalAlphaEnd() {
        return mNormalAlphaEnd;
    }

    public float getDarkAlphaStart() {
        return mDarkAlphaStart;
    }

    public float getDarkAlphaEnd() {
        return mDarkAlphaEnd;
    }
}
