/*
 * Hit-tests hover positions against the parent's visible children and drives a per-child animation
 * helper. handleHoverMove keeps the current target while the pointer stays inside its padding-free
 * rect. Otherwise it exits the old target and scans the children from the topmost down, entering
 * the first whose content rect contains the point. Subclasses supply moveTarget, which runs on
 * every move over a target. Press and release reach the target helper only while a target exists.
 */
package com.vivo.widget.hover.core;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.widget.hover.base.AbsHoverView;
import com.vivo.widget.hover.base.HoverEventHelper;
import com.vivo.widget.hover.base.TargetEventHelper;
import com.vivo.widget.hover.target.SmoothAnimHelper;
import com.vivo.widget.hover.view.TargetView;

/**
 * 动效helper的基类，主要都在这里处理主要的点击逻辑
 */
public abstract class DynamicEventHelper extends HoverEventHelper {

    /**
     * 命中检测时使用的子view内容区域（去除padding）
     */
    private final Rect mTargetRect = new Rect();

    public DynamicEventHelper(Context context, ViewGroup parent, AbsHoverView hoverView) {
        super(context, parent, hoverView);
    }

    @Override
    protected void initView() {
        //当前只支持平滑动效帮助类
        mTargetHelper = new SmoothAnimHelper();
    }

    @Override
    public void handleActionDown(float x, float y) {
        // With no target under the pointer, press and release produce no effect.
        if (mCurrentTarget != null && mTargetHelper != null) {
            mTargetHelper.actionDown(mCurrentTarget);
        }
    }

    @Override
    public void handleActionUp(float x, float y) {
        if (mCurrentTarget != null && mTargetHelper != null) {
            mTargetHelper.actionUp(mCurrentTarget);
        }
    }

    @Override
    public void handleActionMove(float x, float y, float tranX, float tranY) {}

    @Override
    public void handleHoverMove(float x, float y, float tranX, float tranY) {
        // Coordinates are truncated before the test, so x=10.7 is checked as 10.
        if (mCurrentTarget != null && mCurrentTarget.getInnerRect().contains((int) x, (int) y)) {
            moveTarget((int) x, (int) y, tranX, tranY);
        } else {
            // The old target is exited and cleared before the rescan, so it gets its exit effect
            // even when no other child is hit.
            if (mCurrentTarget != null) {
                onTargetExit(mCurrentTarget, x, y);
                mCurrentTarget = null;
            }
            int count = mParent.getChildCount();
            //由于渲染顺序，重最上层到最下层遍历
            for (int i = count - 1; i >= 0; i--) {
                View child = mParent.getChildAt(i);
                // Invisible and gone children are skipped so hidden views never become targets.
                if (child.getVisibility() != View.VISIBLE){
                    continue;
                }
                // This is the content area only. A child spanning 0..100 with 10 padding on each
                // side gives 10..90, so x=5 over the padding misses, and Rect.contains also
                // rejects x=90.
                mTargetRect.set(child.getLeft() + child.getPaddingLeft(), child.getTop() + child.getPaddingTop(),
                        child.getRight() - child.getPaddingRight(), child.getBottom() - child.getPaddingBottom());
                if (mTargetRect.contains((int) x, (int) y)) {
                    // A new TargetView is made on each entry, and the rect is copied because
                    // mTargetRect is reused by the next scan.
                    mCurrentTarget = new TargetView(child);
                    mCurrentTarget.getInnerRect().set(mTargetRect);
                    onTargetEnter(mCurrentTarget, x, y);
                    // Moving right after entering lets the first event over a child both enter it
                    // and position the effect.
                    moveTarget((int) x, (int) y, tranX, tranY);
                    // Only the topmost hit child becomes the target; overlapping children below it
                    // are ignored.
                    break;
                }
            }
        }
    }

    @Override
    public void handleHoverEnter(float x, float y) {}

    @Override
    public void handleHoverExit(float x, float y) {
        if (mCurrentTarget != null) {
            onTargetExit(mCurrentTarget, x, y);
            // Clearing the target makes the next hover move rescan the children.
            mCurrentTarget = null;
        }
    }

    @Override
    protected void updateHoverEffectRegion() {}

    /**
     * 子类实现
     *
     * @param x    当前位置x
     * @param y    y
     * @param tranX 移动距离
     * @param tranY 移动距离y
     */
    protected abstract void moveTarget(int x, int y, float tranX, float tranY);


    protected void onTargetEnter(TargetView target, float x, float y) {

        if (target == null || mTargetHelper == null) {
            return;
        }
        // The helper's current coefficients are copied onto the target before enter, so the target
        // helper already has them when its enter runs.
        target.setScaleCoefficient(mScaleCoefficient);
        target.setMoveCoefficientY(mMoveCoefficientY);
        target.setMoveCoefficientX(mMoveCoefficientX);
        mTargetHelper.enter(target);
    }

    protected void onTargetExit(TargetView target, float x, float y) {
        if (mTargetHelper == null || target == null) {
            return;
        }

        mTargetHelper.exit(target);
    }

}
