/*
 * Treats the whole parent as one hover target instead of hit-testing children. initView creates
 * the single TargetView for the parent and a SmoothAnimHelper, adds the hover view to the overlay
 * and hides the pointer over the parent. Hover enter refreshes the coefficients, starts the target
 * helper and sets the inner rect to the parent's full bounds. Hover move passes the translation to
 * the helper and moves the hover view's axis in parent coordinates. Hover exit runs both exits but
 * keeps the target for the next enter.
 */
package com.vivo.widget.hover.core;

import android.content.Context;
import android.view.PointerIcon;
import android.view.ViewGroup;

import com.vivo.widget.hover.base.AbsHoverView;
import com.vivo.widget.hover.base.HoverEventHelper;
import com.vivo.widget.hover.target.SmoothAnimHelper;
import com.vivo.widget.hover.utils.LogUtils;
import com.vivo.widget.hover.view.RadialRoundRectView;
import com.vivo.widget.hover.view.TargetView;

/**
 * 圆形视图动效
 * 这个类主要针对以下需求：
 * 只有一个view动效显示
 * 调用enter exit方法
 */
public class RadialSingleHelper extends HoverEventHelper {

    public RadialSingleHelper(Context context, ViewGroup parent) {
        this(context, parent, new RadialRoundRectView(context));
    }

    public RadialSingleHelper(Context context, ViewGroup parent, AbsHoverView hoverView) {
        super(context, parent, hoverView);
    }

    /**
     * Called on each hover enter, so coefficients changed between hovers take effect on the next
     * one.
     */
    private void updateCurrentTarget() {
        if (mCurrentTarget != null) {
            mCurrentTarget.setScaleCoefficient(mScaleCoefficient);
            mCurrentTarget.setMoveCoefficientY(mMoveCoefficientY);
            mCurrentTarget.setMoveCoefficientX(mMoveCoefficientX);
        }
    }

    @Override
    protected void initView() {
        LogUtils.i("initView");
        mTargetHelper = new SmoothAnimHelper();
        mCurrentTarget = new TargetView(mParent);
        mOverlay = mParent.getOverlay();
        // With no hover view nothing is added to the overlay, and the hover handlers below then
        // return without acting.
        if (null != mHoverView) {
            mOverlay.add(mHoverView);
        }
        mParent.setPointerIcon(PointerIcon.getSystemIcon(mContext, PointerIcon.TYPE_NULL));
    }

    @Override
    public void handleActionDown(float x, float y) {
        if (mTargetHelper != null && mCurrentTarget != null) {
            mTargetHelper.actionDown(mCurrentTarget);
        }
    }

    @Override
    public void handleActionUp(float x, float y) {
        if (mTargetHelper != null && mCurrentTarget != null) {
            mTargetHelper.actionUp(mCurrentTarget);
        }
    }

    @Override
    public void handleActionMove(float x, float y, float tranX, float tranY) {
        if (mHoverView != null) {
            // Unlike RadialHelper, the raw parent coordinates are used without subtracting the
            // hover view's left and top.
            mHoverView.setAxis((int) x, (int) y);
            mHoverView.invalidate();
        }
    }

    @Override
    protected void updateHoverEffectRegion() {}

    @Override
    public void handleHoverMove(float x, float y, float tranX, float tranY) {
        // A missing hover view also stops the target animation, since all three must be present.
        if (mCurrentTarget == null || mTargetHelper == null || mHoverView == null) {
            return;
        }
        mTargetHelper.move(mCurrentTarget, (int) tranX, (int) tranY, (int) x, (int) y, 0, 0);
        mHoverView.setAxis((int) x, (int) y);
        mHoverView.invalidate();
    }

    @Override
    public void handleHoverEnter(float x, float y) {
        updateCurrentTarget();
        if (mCurrentTarget != null && mTargetHelper != null && mHoverView != null) {
            mTargetHelper.enter(mCurrentTarget);
            // Full parent bounds, so a 300x200 parent gives (0, 0, 300, 200); this is set after
            // the helper's enter and before the hover view's enter.
            mCurrentTarget.getInnerRect().set(0, 0, mParent.getWidth(), mParent.getHeight());
            mHoverView.enter((int) x, (int) y, radius, mCurrentTarget.getInnerRect(), null);
            mHoverView.setAxis((int) x, (int) y);
        }

    }

    @Override
    public void handleHoverExit(float x, float y) {
        // mCurrentTarget is not cleared here, because the same parent target is reused on every
        // hover.
        if (mCurrentTarget != null && mTargetHelper != null && mHoverView != null) {
            mTargetHelper.exit(mCurrentTarget);
            mHoverView.exit((int) x, (int) y, null);
        }
    }
}
