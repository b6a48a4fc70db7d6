/*
 * Radial variant of DynamicEventHelper that draws a hover view in the parent's overlay and follows
 * the pointer. initView adds the hover view to the overlay. Entering a target hides the pointer
 * icon on that child and starts the hover view's enter over the child's content rect. Each move
 * converts the pointer to coordinates relative to the hover view and copies the child's
 * translation so the drawn effect stays on the child. Press, release and exit go to the target
 * helper through super, then to the hover view.
 */
package com.vivo.widget.hover.core;

import android.content.Context;
import android.graphics.Rect;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.widget.hover.base.AbsHoverView;
import com.vivo.widget.hover.utils.LogUtils;
import com.vivo.widget.hover.view.RadialRoundRectView;
import com.vivo.widget.hover.view.RadialView;
import com.vivo.widget.hover.view.TargetView;

/**
 * 圆形方向helper
 */
public class RadialHelper extends DynamicEventHelper {

    public RadialHelper(Context context, ViewGroup parent) {
        // The default hover view is a RadialRoundRectView.
        this(context, parent, new RadialRoundRectView(context));
    }

    public RadialHelper(Context context, ViewGroup parent, AbsHoverView hoverView) {
        super(context, parent, hoverView);
    }

    @Override
    public void handleActionDown(float x, float y) {
        super.handleActionDown(x, y);
        if (null != mHoverView) {
            mHoverView.actionDown((int) x, (int) y);
        }
    }

    @Override
    public void handleActionUp(float x, float y) {
        super.handleActionUp(x, y);
        if (null != mHoverView) {
            mHoverView.actionUp((int) x, (int) y);
        }
    }

    @Override
    public void handleActionMove(float x, float y, float tranX, float tranY) {
        super.handleActionMove(x, y, tranX, tranY);
        if (null != mHoverView) {
            // The axis is relative to the hover view's own position, so x=120 with a hover view
            // left of 20 gives 100.
            int left = (int) x - mHoverView.getLeft();
            int top = (int) y - mHoverView.getTop();
            mHoverView.setAxis(left, top);
            mHoverView.invalidate();
        }
    }

    @Override
    protected void initView() {
        // super first so mTargetHelper is a SmoothAnimHelper before the overlay is set up.
        super.initView();
        mOverlay = mParent.getOverlay();
        mOverlay.add(mHoverView);
        mHoverView.init(null, radius, null);
        // The hover view starts with zero size at the origin; the axis math later subtracts
        // whatever left and top it has at that time.
        mHoverView.layout(0, 0, 0, 0);
    }

    @Override
    protected void moveTarget(int x, int y, float tranX, float tranY) {
        if (null == mHoverView || null == mCurrentTarget || mTargetHelper == null) {
            return;
        }
        // Translation is truncated to int before the target helper moves the child.
        mTargetHelper.move(mCurrentTarget, (int) tranX, (int) tranY, x, y, 0, 0);
        View view = mCurrentTarget.getTargetView();
        int l = x - mHoverView.getLeft();
        int t = y - mHoverView.getTop();
        mHoverView.setAxis(l, t);
        // The child's translation is read after the helper moves it, so the effect follows the
        // child's current offset.
        mHoverView.setTranslationX(view.getTranslationX());
        mHoverView.setTranslationY(view.getTranslationY());
        mHoverView.invalidate();
    }

    @Override
    protected void onTargetEnter(TargetView target, float x, float y) {
        LogUtils.i("onTargetEnter");
        View view = target.getTargetView();

        // The system pointer is replaced with the null icon while over the child, leaving the
        // hover view as the only visible cursor.
        view.setPointerIcon(PointerIcon.getSystemIcon(mContext, PointerIcon.TYPE_NULL));

        super.onTargetEnter(target, x, y);
        if (null == mHoverView) {
            return;
        }
        Rect rect = target.getInnerRect();
        // Only a RadialView is given the child's starting translation.
        if (mHoverView instanceof RadialView){
            ((RadialView) mHoverView).initTranslation(view.getTranslationX(), view.getTranslationY());
        }

        // super.onTargetEnter has just set the target's scale coefficient, which is passed on
        // before the hover view's enter.
        mHoverView.setScaleCoefficient(target.getScaleCoefficient());
        mHoverView.enter((int) x, (int) y, radius, rect, null);
    }

    @Override
    protected void onTargetExit(TargetView target, float x, float y) {
        super.onTargetExit(target, x, y);
        if (null != mHoverView) {
            // The same scale coefficient is passed again so the exit uses the target's value.
            mHoverView.setScaleCoefficient(target.getScaleCoefficient());
            mHoverView.exit((int) x, (int) y, null);
        }
    }

    @Override
    public void setHoverView(AbsHoverView hoverView) {
        super.setHoverView(hoverView);
    }

}
